/*
 * Stand-in for the card reader and its vendor libraries (SSV library, GALSS, COM enumeration, STS).
 *
 * One shared library that exports the JNI methods the Java side declares (SSVCallerNativeImpl,
 * SSVMemoryZoneNativeImplE, STSCallerNativeImpl, COMNativeManager). It answers from a simulated reader
 * described by a plain data file (stubs/lecteur/lecteur.txt), whose path comes through the [SSV]
 * section of modSSV.ini as the "vendor library" (SSV_Call_InitLibraryPath). The file is read again on
 * every call, so editing it changes the cards in the reader.
 *
 * Data file: ini-like. A section per GALSS resource name (galss.ini NomLAD):
 *   [Log_SV1]  a reader: Constructeur, TypeLecteur, NumSerie, COM (serial port number), Date (reader clock),
 *              Vitale (the resource of its Vitale slot)
 *   [CPS1]     a CPS card inserted: PIN, and G=<group>|<field>|... lines (holder, situations)
 *   [Vitale1]  a Vitale card inserted: G= lines (insured, beneficiaries)
 * An absent section is an absent reader or card.
 *
 * Zones: SSVMemoryZoneNativeImplE.zones (byte[][], nbZone used) in, SSVMemoryZoneNativeImplS.zones out.
 * Groups in a zone: number on 2 bytes, content length, then each field with its length; a length under
 * 0x80 is one byte, otherwise 0x80+n then n bytes (the Java SSVDataGroup coding).
 * fncParams: [0] command key, [1] function (config/SSVFunctions.csv), then the resources.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>

#define GALSS_ECHEC_LECTEUR 0x0400 /* reader not reachable */
#define SSV_CPS_ABSENTE 0xF001
#define SSV_CODE_PS_ERRONE 0xF003
#define SSV_VITALE_ABSENTE 0xF010
#define SSV_PARAMETRE 0xF0FF

#define MAXLINE 4096

static char dataPath[MAXLINE] = "";
static char stsPath[MAXLINE] = "";
static long clockOffset = 0; /* reader clock minus system clock, seconds */
static int clockSet = 0;
static long nextSession = 1;
static long openSession = 0;

/* ------------------------------------------------------------------ buffers */

typedef struct {
	unsigned char *p;
	size_t n, cap;
} buf_t;

static void put(buf_t *b, const void *d, size_t n) {
	if (b->n + n > b->cap) {
		b->cap = (b->n + n) * 2 + 64;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->n, d, n);
	b->n += n;
}

static void putLength(buf_t *b, size_t len) {
	unsigned char h[5];
	int n = 0;
	if (len < 0x80) {
		h[0] = (unsigned char) len;
		put(b, h, 1);
		return;
	}
	for (size_t l = len; l; l >>= 8)
		n++;
	h[0] = (unsigned char) (0x80 + n);
	for (int i = n; i > 0; i--, len >>= 8)
		h[i] = (unsigned char) len;
	put(b, h, n + 1);
}

/* appends one group "num|f1|f2..." (text of a G= line) */
static void putGroup(buf_t *zone, const char *line) {
	buf_t content = { 0 };
	int num = atoi(line);
	const char *f = strchr(line, '|');
	while (f) {
		const char *e = strchr(f + 1, '|');
		size_t len = e ? (size_t) (e - f - 1) : strlen(f + 1);
		putLength(&content, len);
		put(&content, f + 1, len);
		f = e;
	}
	unsigned char h[2] = { (unsigned char) (num >> 8), (unsigned char) num };
	put(zone, h, 2);
	putLength(zone, content.n);
	if (content.n)
		put(zone, content.p, content.n);
	free(content.p);
}

/* ---------------------------------------------------------------- data file */

static void trim(char *s) {
	size_t n = strlen(s);
	while (n && isspace((unsigned char) s[n - 1]))
		s[--n] = 0;
	size_t i = 0;
	while (isspace((unsigned char) s[i]))
		i++;
	memmove(s, s + i, n - i + 1);
}

/*
 * Calls fn for each key of section sec; returns 1 if the section exists, 0 if not, -1 if the data file
 * cannot be read.
 */
static int section(const char *sec, void (*fn)(const char *key, const char *value, void *ctx), void *ctx) {
	FILE *f = fopen(dataPath, "r");
	if (!f)
		return -1;
	char line[MAXLINE];
	int in = 0, found = 0;
	while (fgets(line, sizeof line, f)) {
		trim(line);
		if (!line[0] || line[0] == '#' || line[0] == ';')
			continue;
		if (line[0] == '[') {
			char *e = strchr(line, ']');
			if (e)
				*e = 0;
			in = strcmp(line + 1, sec) == 0;
			found |= in;
			continue;
		}
		char *eq = strchr(line, '=');
		if (in && eq && fn) {
			*eq = 0;
			trim(line);
			trim(eq + 1);
			fn(line, eq + 1, ctx);
		}
	}
	fclose(f);
	return found;
}

typedef struct {
	const char *key;
	char value[MAXLINE];
} lookup_t;

static void lookupFn(const char *key, const char *value, void *ctx) {
	lookup_t *l = ctx;
	if (strcmp(key, l->key) == 0)
		snprintf(l->value, sizeof l->value, "%s", value);
}

/* value of key in section sec, "" when absent */
static const char *value(const char *sec, const char *key, lookup_t *l) {
	l->key = key;
	l->value[0] = 0;
	section(sec, lookupFn, l);
	return l->value;
}

static void groupsFn(const char *key, const char *value, void *ctx) {
	if (strcmp(key, "G") == 0)
		putGroup(ctx, value);
}

/* ---------------------------------------------------------------- reader clock */

static void readerDate(const char *res, char out[13]) {
	if (!clockSet) {
		lookup_t l;
		const char *d = value(res, "Date", &l);
		struct tm tm = { 0 };
		if (strlen(d) == 12 && sscanf(d, "%4d%2d%2d%2d%2d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min) == 5) {
			tm.tm_year -= 1900;
			tm.tm_mon -= 1;
			tm.tm_isdst = -1;
			clockOffset = (long) (mktime(&tm) - time(NULL));
		}
		clockSet = 1;
	}
	time_t t = time(NULL) + clockOffset;
	strftime(out, 13, "%Y%m%d%H%M", localtime(&t));
}

/* sets the reader clock from "YYYYMMDDHHMM"; 0 when the date is invalid */
static int setReaderDate(const char *d) {
	struct tm tm = { 0 };
	if (strlen(d) != 12 || strspn(d, "0123456789") != 12)
		return 0;
	sscanf(d, "%4d%2d%2d%2d%2d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min);
	if (tm.tm_mon < 1 || tm.tm_mon > 12 || tm.tm_mday < 1 || tm.tm_mday > 31 || tm.tm_hour > 23 || tm.tm_min > 59)
		return 0;
	tm.tm_year -= 1900;
	tm.tm_mon -= 1;
	tm.tm_isdst = -1;
	clockOffset = (long) (mktime(&tm) - time(NULL));
	clockSet = 1;
	return 1;
}

/* ---------------------------------------------------------------- SSV functions */

typedef struct {
	int nbParam;
	const char **param; /* fncParams */
	int nbIn;
	buf_t *in; /* input zones */
	buf_t out; /* output zone 0 */
	int hasOut;
} call_t;

static const char *param(call_t *c, int i) {
	return i < c->nbParam ? c->param[i] : "";
}

static int readerPresent(const char *res) {
	return section(res, NULL, NULL) == 1;
}

/* CPS present at psRes with the right PIN: 0, or the card error */
static int checkCPS(const char *psRes, const char *pin) {
	lookup_t l;
	if (section(psRes, NULL, NULL) != 1)
		return SSV_CPS_ABSENTE;
	if (strcmp(value(psRes, "PIN", &l), pin) != 0)
		return SSV_CODE_PS_ERRONE;
	return 0;
}

/* LECTPS: psRes, readerRes, pin */
static int lireCartePS(call_t *c) {
	if (!readerPresent(param(c, 3)))
		return GALSS_ECHEC_LECTEUR;
	int r = checkCPS(param(c, 2), param(c, 4));
	if (r)
		return r;
	c->hasOut = 1;
	section(param(c, 2), groupsFn, &c->out);
	return 0;
}

/* LECTVITALE: psRes, readerRes, pin, date; a CPS error comes with the card's data */
static int lireDroitsVitale(call_t *c) {
	const char *date = param(c, 5);
	if (!readerPresent(param(c, 3)))
		return GALSS_ECHEC_LECTEUR;
	if (strlen(date) != 8 || strspn(date, "0123456789") != 8)
		return SSV_PARAMETRE;
	/* the reader names the resource of its Vitale slot */
	lookup_t l;
	const char *vitale = value(param(c, 3), "Vitale", &l);
	if (!vitale[0] || section(vitale, NULL, NULL) != 1)
		return SSV_VITALE_ABSENTE;
	c->hasOut = 1;
	section(vitale, groupsFn, &c->out);
	return param(c, 4)[0] ? checkCPS(param(c, 2), param(c, 4)) : 0;
}

/* LIREDATE: readerRes -> "YYYYMMDDHHMM" and a 0 */
static int lireDate(call_t *c) {
	char d[13];
	if (!readerPresent(param(c, 2)))
		return GALSS_ECHEC_LECTEUR;
	readerDate(param(c, 2), d);
	c->hasOut = 1;
	put(&c->out, d, 13);
	return 0;
}

/* MAJDATE: readerRes; input zone 0 = the new date and a 0 */
static int majDate(call_t *c) {
	char d[16] = "";
	if (!readerPresent(param(c, 2)))
		return GALSS_ECHEC_LECTEUR;
	if (c->nbIn > 0 && c->in[0].n < sizeof d)
		memcpy(d, c->in[0].p, c->in[0].n);
	if (!setReaderDate(d))
		return SSV_PARAMETRE;
	return lireDate(c);
}

/* one group 61 (maker, type, serial) per reader section, a reader being a section with a maker */
static int lireConfig(call_t *c) {
	FILE *f = fopen(dataPath, "r");
	if (!f)
		return GALSS_ECHEC_LECTEUR;
	char line[MAXLINE];
	int n = 0;
	while (fgets(line, sizeof line, f)) {
		trim(line);
		if (line[0] != '[')
			continue;
		char *e = strchr(line, ']');
		if (e)
			*e = 0;
		lookup_t a, b, s;
		const char *maker = value(line + 1, "Constructeur", &a);
		if (!maker[0])
			continue;
		char g[3 * MAXLINE + 8];
		snprintf(g, sizeof g, "61|%s|%s|%s", maker, value(line + 1, "TypeLecteur", &b), value(line + 1, "NumSerie", &s));
		putGroup(&c->out, g);
		n++;
	}
	fclose(f);
	c->hasOut = 1;
	return n ? 0 : GALSS_ECHEC_LECTEUR;
}

typedef struct {
	const char *name;
	int (*fn)(call_t *);
} function_t;

static const function_t functions[] = {
	{ "SSV_LireCartePS", lireCartePS },
	{ "SSV_LireDroitsVitale", lireDroitsVitale },
	{ "SSV_LireDateLecteur", lireDate },
	{ "SSV_MajDateLecteur", majDate },
	{ "SSV_LireConfig", lireConfig },
};

/* ---------------------------------------------------------------- JNI */

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
	jclass c = (*env)->FindClass(env, cls);
	if (c)
		(*env)->ThrowNew(env, c, msg);
}

#define SSVJNIException "melmevan/exception/SSVJNIException"
#define SSVJNIRuntimeException "melmevan/exception/SSVJNIRuntimeException"

static int setPath(JNIEnv *env, jstring path, char *dest) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "r");
	if (f) {
		fclose(f);
		snprintf(dest, MAXLINE, "%s", p);
	} else {
		char msg[MAXLINE + 64];
		snprintf(msg, sizeof msg, "Bibliotheque introuvable : %s", p);
		throwNew(env, SSVJNIException, msg);
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	return f != NULL;
}

JNIEXPORT void JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1InitLibraryPath(JNIEnv *env, jclass cls, jstring path) {
	(void) cls;
	setPath(env, path, dataPath);
}

JNIEXPORT void JNICALL Java_melmevan_STSFunction_STSCallerNativeImpl_STS_1Call_1InitLibraryPath(JNIEnv *env, jclass cls, jstring path) {
	(void) cls;
	setPath(env, path, stsPath);
}

JNIEXPORT jint JNICALL Java_melmevan_SSVFunction_SSVMemoryZoneNativeImplE_sizeOfAddress(JNIEnv *env, jclass cls) {
	(void) env;
	(void) cls;
	return (jint) sizeof(void *);
}

JNIEXPORT jint JNICALL Java_melmevan_SSVFunction_SSVMemoryZoneNativeImplE_sizeOfSizeT(JNIEnv *env, jclass cls) {
	(void) env;
	(void) cls;
	return (jint) sizeof(size_t);
}

/* LecteurCOM.ini (LecteurCOMINI): one LECTEUR<n> section per section of the data file that has a COM port */
JNIEXPORT jint JNICALL Java_melmevan_detection_COMNativeManager_create_1Lecteur_1COM_1Ini(JNIEnv *env, jobject self, jstring path) {
	(void) self;
	char sections[64][MAXLINE];
	int n = 0;
	FILE *f = fopen(dataPath, "r");
	if (f) {
		char line[MAXLINE];
		while (n < 64 && fgets(line, sizeof line, f)) {
			trim(line);
			char *e = strchr(line, ']');
			lookup_t l;
			if (line[0] == '[' && e) {
				*e = 0;
				if (value(line + 1, "COM", &l)[0])
					snprintf(sections[n++], MAXLINE, "%s", line + 1);
			}
		}
		fclose(f);
	}
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *out = fopen(p, "w");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!out)
		return -1;
	fprintf(out, "[LECTEURS]\nNbLecteurs=%d\n", n);
	for (int i = 0; i < n; i++) {
		lookup_t com, d, en, sv;
		const char *desc = value(sections[i], "DeviceDesc", &d), *enumr = value(sections[i], "Enumerateur", &en),
				*service = value(sections[i], "Service", &sv);
		fprintf(out, "\n[LECTEUR%d]\nCOM=%s\nDeviceDesc=%s\nEnumerateur=%s\nService=%s\n", i + 1, value(sections[i], "COM", &com),
				desc[0] ? desc : "Lecteur de cartes", enumr[0] ? enumr : "USB", service[0] ? service : "USBSER");
	}
	fclose(out);
	return n;
}

/* a session is opened on a sesam.ini that exists; 0 on failure */
JNIEXPORT jlong JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1InitLib(JNIEnv *env, jobject self, jstring sesam) {
	(void) self;
	const char *p = (*env)->GetStringUTFChars(env, sesam, NULL);
	FILE *f = fopen(p, "r");
	(*env)->ReleaseStringUTFChars(env, sesam, p);
	if (!f)
		return 0;
	fclose(f);
	openSession = nextSession++;
	return openSession;
}

JNIEXPORT jint JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1TermLib(JNIEnv *env, jobject self, jlong h) {
	(void) env;
	(void) self;
	if (h <= 0 || h != openSession)
		return SSV_PARAMETRE;
	openSession = 0;
	return 0;
}

JNIEXPORT jshort JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1ThrowJNIExceptionTest(JNIEnv *env, jobject self, jint mode) {
	(void) self;
	if (mode == 1)
		throwNew(env, SSVJNIException, "Test SSVJNIException");
	else if (mode == 2)
		throwNew(env, SSVJNIRuntimeException, "Test SSVJNIRuntimeException");
	return 0;
}

JNIEXPORT jint JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1Mem(JNIEnv *env, jobject self, jobject memE, jobject memS,
		jlong h, jobjectArray fncParams) {
	(void) self;
	if (!dataPath[0]) {
		throwNew(env, SSVJNIException, "Bibliotheque SSV non initialisee (SSV_Call_InitLibraryPath)");
		return -1;
	}
	if (h > 0 && h != openSession) {
		throwNew(env, SSVJNIException, "Session SSV inconnue");
		return -1;
	}
	call_t c = { 0 };
	c.nbParam = (*env)->GetArrayLength(env, fncParams);
	c.param = calloc(c.nbParam + 1, sizeof(char *));
	for (int i = 0; i < c.nbParam; i++) {
		jstring s = (*env)->GetObjectArrayElement(env, fncParams, i);
		c.param[i] = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
	}
	jclass ce = (*env)->GetObjectClass(env, memE);
	jobjectArray zonesE = (*env)->GetObjectField(env, memE, (*env)->GetFieldID(env, ce, "zones", "[[B"));
	c.nbIn = (*env)->GetIntField(env, memE, (*env)->GetFieldID(env, ce, "nbZone", "I"));
	c.in = calloc(c.nbIn + 1, sizeof(buf_t));
	for (int i = 0; i < c.nbIn; i++) {
		jbyteArray z = (*env)->GetObjectArrayElement(env, zonesE, i);
		if (z) {
			jsize n = (*env)->GetArrayLength(env, z);
			c.in[i].p = malloc(n + 1);
			c.in[i].n = n;
			(*env)->GetByteArrayRegion(env, z, 0, n, (jbyte *) c.in[i].p);
		}
	}

	int ret = -1;
	for (size_t i = 0; i < sizeof functions / sizeof *functions; i++)
		if (strcmp(param(&c, 1), functions[i].name) == 0)
			ret = functions[i].fn(&c);
	if (ret == -1) {
		char msg[MAXLINE];
		snprintf(msg, sizeof msg, "Fonction SSV inconnue : %s", param(&c, 1));
		throwNew(env, SSVJNIException, msg);
	} else {
		jclass byteArray = (*env)->FindClass(env, "[B");
		jobjectArray zonesS = (*env)->NewObjectArray(env, c.hasOut ? 1 : 0, byteArray, NULL);
		if (c.hasOut) {
			jbyteArray z = (*env)->NewByteArray(env, (jsize) c.out.n);
			(*env)->SetByteArrayRegion(env, z, 0, (jsize) c.out.n, (jbyte *) c.out.p);
			(*env)->SetObjectArrayElement(env, zonesS, 0, z);
		}
		jclass cs = (*env)->GetObjectClass(env, memS);
		(*env)->SetObjectField(env, memS, (*env)->GetFieldID(env, cs, "zones", "[[B"), zonesS);
	}

	for (int i = 0; i < c.nbParam; i++) {
		jstring s = (*env)->GetObjectArrayElement(env, fncParams, i);
		if (s)
			(*env)->ReleaseStringUTFChars(env, s, c.param[i]);
	}
	for (int i = 0; i < c.nbIn; i++)
		free(c.in[i].p);
	free(c.in);
	free(c.param);
	free(c.out.p);
	return ret;
}
