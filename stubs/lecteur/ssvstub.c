/*
 * Stand-in for the card reader and its vendor libraries (SSV library, GALSS, COM enumeration, STS).
 *
 * One shared library that exports the JNI methods the Java side declares (SSVCallerNativeImpl,
 * SSVMemoryZoneNativeImplE, STSCallerNativeImpl, COMNativeManager). It answers from a simulated reader
 * described by a plain data file (stubs/lecteur/lecteur.txt), whose path comes through the [SSV]
 * section of modSSV.ini as the "vendor library" (SSV_Call_InitLibraryPath), and through [STS] as the
 * STS library (its [STS] section). The files are read again on every call, so editing the data file
 * changes the cards in the reader.
 *
 * Data file: ini-like.
 *   [GALSS]    Ini: the workstation's galss.ini (relative to the current folder). As GALSS does, a
 *              resource name (NomLAD) is looked up there: its canal gives the serial port (Index).
 *   [Lecteur1] a serial port: COM (port number), DeviceDesc, Enumerateur, Service; a reader on it has a
 *              Constructeur, TypeLecteur, NumSerie, Date (clock) and names the cards in its slots:
 *              CPS, Vitale (card sections).
 *   [CarteCPS1] a CPS card: PIN, and G=<group>|<field>|... lines (holder, situations)
 *   [CarteVitale1] a Vitale card: G= lines (insured, beneficiaries)
 *   [STS]      the STS library: Version, Tables, FinValidite, Acte=<code>|<label>|<unit price>|<AMO rate>
 * A port without a reader, a slot without a card: the library's error codes.
 *
 * Zones: SSVMemoryZoneNativeImplE.zones (byte[][], nbZone used) in, SSVMemoryZoneNativeImplS.zones out.
 * Groups in a zone: number on 2 bytes, content length, then each field with its length; a length under
 * 0x80 is one byte, otherwise 0x80+n then n bytes (the Java SSVDataGroup coding).
 * SSV fncParams: [0] command key, [1] function (config/SSVFunctions.csv), then the resources.
 * STS fncParams: [0] function, [1] call reason (motif), then its arguments.
 * A lot session (SSV_Call_InitLib .. SSV_Call_TermLib) gathers the invoices of the FormaterLot calls
 * made with its handle.
 */
#include <jni.h>
#include <stdarg.h>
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
#define SSV_FACTURE 0xF100 /* invoice without header or act, not an FSE */
#define SSV_NUM_FACT_PS 0xF101 /* situation or PS invoicing number not on the CPS card */
#define SSV_SIGNATURE 0xF102 /* secured invoice whose signature does not match */
#define SSV_ARL 0xF120 /* unreadable ARL */
#define SSV_APPLI 0xF130 /* not an application image */
#define STS_TABLES_PERIMEES 0xF140
#define STS_ACTE_INCONNU 0xF141

#define MAXLINE 4096
#define MAXZONE 4
#define MAXFIELD 32

static char dataPath[MAXLINE] = "";
static char stsPath[MAXLINE] = "";
static long nextSession = 1;
static int nextLot = 1;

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

static void putField(buf_t *g, const void *p, size_t n) {
	putLength(g, n);
	put(g, p, n);
}

/* appends group num with the fields gathered in g, and empties g */
static void putGroupContent(buf_t *zone, int num, buf_t *g) {
	unsigned char h[2] = { (unsigned char) (num >> 8), (unsigned char) num };
	put(zone, h, 2);
	putLength(zone, g->n);
	if (g->n)
		put(zone, g->p, g->n);
	free(g->p);
	memset(g, 0, sizeof *g);
}

/* appends one group "num|f1|f2..." (text of a G= line), printf-like */
static void putGroup(buf_t *zone, const char *fmt, ...) {
	char line[3 * MAXLINE];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	buf_t content = { 0 };
	const char *f = strchr(line, '|');
	while (f) {
		const char *e = strchr(f + 1, '|');
		putField(&content, f + 1, e ? (size_t) (e - f - 1) : strlen(f + 1));
		f = e;
	}
	putGroupContent(zone, atoi(line), &content);
}

/* ------------------------------------------------------------------ groups of an input zone */

typedef struct {
	int num, nf;
	const unsigned char *f[MAXFIELD];
	size_t len[MAXFIELD];
} group_t;

static int getLength(const buf_t *z, size_t *pos, size_t end, size_t *len) {
	if (*pos >= end)
		return 0;
	unsigned b = z->p[(*pos)++];
	*len = b;
	if (b >= 0x80) {
		int n = b - 0x80;
		if (n < 1 || n > 4 || *pos + n > end)
			return 0;
		for (*len = 0; n > 0; n--)
			*len = (*len << 8) | z->p[(*pos)++];
	}
	return *len <= end - *pos;
}

/* the group at *pos of zone z: 1, 0 at the end of the zone, -1 on bad data */
static int nextGroup(const buf_t *z, size_t *pos, group_t *g) {
	size_t len, l;
	if (*pos >= z->n)
		return 0;
	if (*pos + 2 > z->n)
		return -1;
	g->num = z->p[*pos] << 8 | z->p[*pos + 1];
	*pos += 2;
	if (!getLength(z, pos, z->n, &len))
		return -1;
	size_t end = *pos + len;
	for (g->nf = 0; *pos < end; *pos += l) {
		if (!getLength(z, pos, end, &l))
			return -1;
		if (g->nf < MAXFIELD) {
			g->f[g->nf] = z->p + *pos;
			g->len[g->nf++] = l;
		}
	}
	return 1;
}

/* field i as text ("" when absent) */
static const char *text(const group_t *g, int i, char *out, size_t n) {
	size_t l = i < g->nf ? g->len[i] : 0;
	if (l >= n)
		l = n - 1;
	memcpy(out, l ? (const char *) g->f[i] : "", l);
	out[l] = 0;
	return out;
}

static long long number(const group_t *g, int i) {
	char t[32];
	return atoll(text(g, i, t, sizeof t));
}

/* signature of a secured invoice: FNV-1a over its FSE data and the PS invoicing number */
static unsigned long signature(const group_t *fse, int donnees, const char *numFactPS) {
	unsigned long h = 2166136261UL;
	for (size_t i = 0; i < fse->len[donnees]; i++)
		h = ((h ^ fse->f[donnees][i]) * 16777619UL) & 0xFFFFFFFFUL;
	for (const char *s = numFactPS; *s; s++)
		h = ((h ^ (unsigned char) *s) * 16777619UL) & 0xFFFFFFFFUL;
	return h;
}

/* ---------------------------------------------------------------- data files */

static void trim(char *s) {
	size_t n = strlen(s);
	while (n && isspace((unsigned char) s[n - 1]))
		s[--n] = 0;
	size_t i = 0;
	while (isspace((unsigned char) s[i]))
		i++;
	memmove(s, s + i, n - i + 1);
}

typedef void (*each_fn)(const char *sec, const char *key, const char *value, void *ctx);

/* calls fn for each section (key NULL) and each of its keys in the ini file path; 0 if it cannot be read */
static int each(const char *path, each_fn fn, void *ctx) {
	FILE *f = fopen(path, "r");
	if (!f)
		return 0;
	char line[MAXLINE], sec[MAXLINE] = "";
	while (fgets(line, sizeof line, f)) {
		trim(line);
		char *eq = strchr(line, '=');
		if (!line[0] || line[0] == '#' || line[0] == ';')
			continue;
		if (line[0] == '[') {
			char *e = strchr(line, ']');
			if (e)
				*e = 0;
			snprintf(sec, sizeof sec, "%s", line + 1);
			fn(sec, NULL, NULL, ctx);
		} else if (eq) {
			*eq = 0;
			trim(line);
			trim(eq + 1);
			fn(sec, line, eq + 1, ctx);
		}
	}
	fclose(f);
	return 1;
}

typedef struct {
	const char *sec, *key;
	char value[MAXLINE];
	int found;
} lookup_t;

static void lookupFn(const char *sec, const char *key, const char *value, void *ctx) {
	lookup_t *l = ctx;
	if (strcmp(sec, l->sec) == 0) {
		l->found = 1;
		if (key && l->key && strcmp(key, l->key) == 0)
			snprintf(l->value, sizeof l->value, "%s", value);
	}
}

/* value of key in section sec of file path, "" when absent; key NULL: l->found tells if sec exists */
static const char *value(const char *path, const char *sec, const char *key, lookup_t *l) {
	l->sec = sec;
	l->key = key;
	l->value[0] = 0;
	l->found = 0;
	each(path, lookupFn, l);
	return l->value;
}

typedef struct {
	const char *sec, *key;
	void (*fn)(const char *value, void *ctx);
	void *ctx;
} keys_t;

static void keysFn(const char *sec, const char *key, const char *value, void *ctx) {
	keys_t *k = ctx;
	if (key && (!k->sec || strcmp(sec, k->sec) == 0) && strcmp(key, k->key) == 0)
		k->fn(k->sec ? value : sec, k->ctx);
}

/* fn(value) for each key named key of section sec; sec NULL: fn(section) for each section holding key */
static void keys(const char *path, const char *sec, const char *key, void (*fn)(const char *value, void *ctx), void *ctx) {
	keys_t k = { sec, key, fn, ctx };
	each(path, keysFn, &k);
}

static void groupFn(const char *value, void *zone) {
	putGroup(zone, "%s", value);
}

/* ---------------------------------------------------------------- GALSS: resources, readers, cards */

typedef struct {
	const char *want;
	char found[MAXLINE];
} find_t;

static void ladFn(const char *sec, const char *key, const char *value, void *ctx) {
	find_t *f = ctx;
	if (key && strcmp(key, "NomLAD") == 0 && strcmp(value, f->want) == 0 && !f->found[0])
		snprintf(f->found, sizeof f->found, "%s", sec);
}

static void portFn(const char *sec, const char *key, const char *value, void *ctx) {
	find_t *f = ctx;
	if (key && strcmp(key, "COM") == 0 && strcmp(value, f->want) == 0 && !f->found[0])
		snprintf(f->found, sizeof f->found, "%s", sec);
}

/*
 * The reader behind GALSS resource res, as GALSS finds it: galss.ini gives the canal of the LAD named
 * res, the canal its port (Index); the reader is the data file's section on that port. 0 when the
 * resource is unknown or no reader answers on its port.
 */
static int readerOf(const char *res, char reader[MAXLINE]) {
	lookup_t l;
	char galss[MAXLINE], canal[64];
	int n;
	find_t lad = { res, "" };
	snprintf(galss, sizeof galss, "%s", value(dataPath, "GALSS", "Ini", &l));
	each(galss, ladFn, &lad);
	if (!res[0] || sscanf(lad.found, "CANAL%d", &n) != 1)
		return 0;
	snprintf(canal, sizeof canal, "CANAL%d", n);
	find_t port = { value(galss, canal, "Index", &l), "" };
	each(dataPath, portFn, &port);
	if (!port.found[0] || !value(dataPath, port.found, "Constructeur", &l)[0])
		return 0;
	snprintf(reader, MAXLINE, "%s", port.found);
	return 1;
}

/* the card in slot ("CPS", "Vitale") of the reader behind resource res: 1 when there is one */
static int cardOf(const char *res, const char *slot, char card[MAXLINE]) {
	lookup_t l;
	char reader[MAXLINE];
	if (!readerOf(res, reader))
		return 0;
	snprintf(card, MAXLINE, "%s", value(dataPath, reader, slot, &l));
	value(dataPath, card, NULL, &l);
	return card[0] && l.found;
}

/* CPS present at psRes with the right PIN: 0, or the card error */
static int checkCPS(const char *psRes, const char *pin, char card[MAXLINE]) {
	lookup_t l;
	if (!cardOf(psRes, "CPS", card))
		return SSV_CPS_ABSENTE;
	if (strcmp(value(dataPath, card, "PIN", &l), pin) != 0)
		return SSV_CODE_PS_ERRONE;
	return 0;
}

/* ---------------------------------------------------------------- reader clock */

/* each reader's clock: its offset from the system clock, seconds, from its Date= until a MAJDATE */
static struct {
	char reader[MAXLINE];
	long offset;
} clocks[16];
static int nbClock = 0;

/* "YYYYMMDDHHMM" as seconds from the system clock into *offset; 0 when the date is invalid */
static int dateOffset(const char *d, long *offset) {
	struct tm tm = { 0 };
	if (strlen(d) != 12 || strspn(d, "0123456789") != 12)
		return 0;
	sscanf(d, "%4d%2d%2d%2d%2d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min);
	if (tm.tm_mon < 1 || tm.tm_mon > 12 || tm.tm_mday < 1 || tm.tm_mday > 31 || tm.tm_hour > 23 || tm.tm_min > 59)
		return 0;
	tm.tm_year -= 1900;
	tm.tm_mon -= 1;
	tm.tm_isdst = -1;
	*offset = (long) (mktime(&tm) - time(NULL));
	return 1;
}

/* the clock offset of reader, set from its Date= (the system time without one) on its first use */
static long *clockOf(const char *reader) {
	int i;
	for (i = 0; i < nbClock && strcmp(clocks[i].reader, reader) != 0; i++)
		;
	if (i == nbClock) {
		lookup_t l;
		if (nbClock == 16)
			return &clocks[15].offset;
		nbClock++;
		snprintf(clocks[i].reader, sizeof clocks[i].reader, "%s", reader);
		clocks[i].offset = 0;
		dateOffset(value(dataPath, reader, "Date", &l), &clocks[i].offset);
	}
	return &clocks[i].offset;
}

static void readerDate(const char *reader, char out[13]) {
	time_t t = time(NULL) + *clockOf(reader);
	strftime(out, 13, "%Y%m%d%H%M", localtime(&t));
}

/* sets the clock of reader from "YYYYMMDDHHMM"; 0 when the date is invalid */
static int setReaderDate(const char *reader, const char *d) {
	return dateOffset(d, clockOf(reader));
}

/* ---------------------------------------------------------------- calls */

typedef struct {
	int nbParam;
	const char **param; /* fncParams */
	int nbIn;
	buf_t *in; /* input zones */
	int nbOut;
	buf_t out[MAXZONE]; /* output zones */
	long h; /* session handle */
} call_t;

static const char *param(call_t *c, int i) {
	return i < c->nbParam ? c->param[i] : "";
}

/* output zone i (the zones before it exist too) */
static buf_t *out(call_t *c, int i) {
	if (c->nbOut <= i)
		c->nbOut = i + 1;
	return &c->out[i];
}

static buf_t *in(call_t *c) {
	static buf_t none;
	return c->nbIn > 0 ? &c->in[0] : &none;
}

/* the lot being gathered: by the open session, or by one FormaterLot call */
typedef struct {
	int num, nb, pin;
	long long montant;
	buf_t data;
} lot_t;

static struct {
	long h;
	lot_t lot;
} session;

/* applications loaded in the readers (CHARGERAPPLI) */
static struct {
	char reader[MAXLINE], version[32];
	size_t size;
} applis[16];
static int nbAppli = 0;

/* LECTPS: psRes, readerRes, pin */
static int lireCartePS(call_t *c) {
	char reader[MAXLINE], card[MAXLINE];
	if (!readerOf(param(c, 3), reader))
		return GALSS_ECHEC_LECTEUR;
	int r = checkCPS(param(c, 2), param(c, 4), card);
	if (r)
		return r;
	keys(dataPath, card, "G", groupFn, out(c, 0));
	return 0;
}

/* LECTVITALE: psRes, readerRes, pin, date; a CPS error comes with the card's data */
static int lireDroitsVitale(call_t *c) {
	const char *date = param(c, 5);
	char reader[MAXLINE], card[MAXLINE];
	if (!readerOf(param(c, 3), reader))
		return GALSS_ECHEC_LECTEUR;
	if (strlen(date) != 8 || strspn(date, "0123456789") != 8)
		return SSV_PARAMETRE;
	if (!cardOf(param(c, 3), "Vitale", card))
		return SSV_VITALE_ABSENTE;
	keys(dataPath, card, "G", groupFn, out(c, 0));
	return param(c, 4)[0] ? checkCPS(param(c, 2), param(c, 4), card) : 0;
}

/* LIREDATE: readerRes -> "YYYYMMDDHHMM" */
static int lireDate(call_t *c) {
	char d[13], reader[MAXLINE];
	if (!readerOf(param(c, 2), reader))
		return GALSS_ECHEC_LECTEUR;
	readerDate(reader, d);
	put(out(c, 0), d, 12);
	return 0;
}

/* MAJDATE: readerRes; input zone 0 = the new date and a 0 */
static int majDate(call_t *c) {
	char d[16] = "", reader[MAXLINE];
	if (!readerOf(param(c, 2), reader))
		return GALSS_ECHEC_LECTEUR;
	if (in(c)->n < sizeof d)
		memcpy(d, in(c)->p, in(c)->n);
	if (!setReaderDate(reader, d))
		return SSV_PARAMETRE;
	return lireDate(c);
}

/* one group 61 (maker, type, serial) per reader, and 62 (serial, version, size) for its loaded application */
static void configFn(const char *reader, void *zone) {
	lookup_t m, t, s;
	const char *serial = value(dataPath, reader, "NumSerie", &s);
	putGroup(zone, "61|%s|%s|%s", value(dataPath, reader, "Constructeur", &m), value(dataPath, reader, "TypeLecteur", &t), serial);
	for (int i = 0; i < nbAppli; i++)
		if (strcmp(applis[i].reader, reader) == 0)
			putGroup(zone, "62|%s|%s|%zu", serial, applis[i].version, applis[i].size);
}

static int lireConfig(call_t *c) {
	keys(dataPath, NULL, "Constructeur", configFn, out(c, 0));
	return out(c, 0)->n ? 0 : GALSS_ECHEC_LECTEUR;
}

/* CHARGERAPPLI: readerRes; input group 51: type ("2"), version, application image ("APPL"...) */
static int chargerAppli(call_t *c) {
	char reader[MAXLINE], type[8], version[32];
	group_t g;
	size_t pos = 0;
	int i;
	if (!readerOf(param(c, 2), reader))
		return GALSS_ECHEC_LECTEUR;
	if (nextGroup(in(c), &pos, &g) != 1 || g.num != 51 || g.nf != 3 || strcmp(text(&g, 0, type, sizeof type), "2") != 0
			|| !text(&g, 1, version, sizeof version)[0])
		return SSV_PARAMETRE;
	if (g.len[2] <= 4 || memcmp(g.f[2], "APPL", 4) != 0)
		return SSV_APPLI;
	for (i = 0; i < nbAppli && strcmp(applis[i].reader, reader) != 0; i++)
		;
	if (i == 16)
		return SSV_PARAMETRE;
	nbAppli += i == nbAppli;
	snprintf(applis[i].reader, sizeof applis[i].reader, "%s", reader);
	snprintf(applis[i].version, sizeof applis[i].version, "%s", version);
	applis[i].size = g.len[2];
	return 0;
}

/*
 * FORMATFACT: psRes, readerRes, pin, invoice type (1-3), securing mode (1-4); input: group 110 (invoice
 * number, date, NIR, key) and groups 111 (act code, quantity, unit price, date). Output group 120: number,
 * type, mode, NIR, act count, total, the FSE data ("FSE", type, mode, then the input groups).
 */
static int formaterFactures(call_t *c) {
	char reader[MAXLINE], card[MAXLINE], numFact[32] = "", nir[32] = "";
	const char *type = param(c, 5), *mode = param(c, 6);
	group_t g;
	size_t pos = 0;
	int k, nbActes = 0;
	long long total = 0;
	if (!readerOf(param(c, 3), reader))
		return GALSS_ECHEC_LECTEUR;
	if ((k = checkCPS(param(c, 2), param(c, 4), card)))
		return k;
	if (strlen(type) != 1 || !strchr("123", type[0]) || strlen(mode) != 1 || !strchr("1234", mode[0]))
		return SSV_PARAMETRE;
	while ((k = nextGroup(in(c), &pos, &g)) > 0) {
		if (g.num == 110) {
			text(&g, 0, numFact, sizeof numFact);
			text(&g, 2, nir, sizeof nir);
		} else if (g.num == 111) {
			if (number(&g, 1) <= 0 || number(&g, 2) < 0)
				return SSV_FACTURE;
			total += number(&g, 1) * number(&g, 2);
			nbActes++;
		}
	}
	if (k < 0 || !numFact[0] || !nbActes)
		return SSV_FACTURE;
	buf_t f = { 0 }, fse = { 0 };
	char t[32];
	put(&fse, "FSE", 3);
	put(&fse, type, 1);
	put(&fse, mode, 1);
	put(&fse, in(c)->p, in(c)->n);
	const char *fields[] = { numFact, type, mode, nir };
	for (k = 0; k < 4; k++)
		putField(&f, fields[k], strlen(fields[k]));
	putField(&f, t, snprintf(t, sizeof t, "%d", nbActes));
	putField(&f, t, snprintf(t, sizeof t, "%lld", total));
	putField(&f, fse.p, fse.n);
	putGroupContent(out(c, 0), 120, &f);
	free(fse.p);
	return 0;
}

typedef struct {
	int situation;
	char numFactPS[128];
} situation_t;

/* a situation line of the CPS card: "2|<situation>|...", its PS invoicing number and key in fields 9, 10 */
static void situationFn(const char *line, void *ctx) {
	situation_t *s = ctx;
	char f[12][64] = { { 0 } };
	int i = 0;
	for (const char *p = line, *e; p && i < 12; p = e ? e + 1 : NULL, i++) {
		e = strchr(p, '|');
		snprintf(f[i], sizeof f[i], "%.*s", (int) (e ? e - p : (long) strlen(p)), p);
	}
	if (atoi(f[0]) == 2 && atoi(f[1]) == s->situation && s->situation > 0)
		snprintf(s->numFactPS, sizeof s->numFactPS, "%s%s", f[9], f[10]);
}

/*
 * SECUFACT: psRes, readerRes, pin, situation (one character, its code the situation number), PS invoicing
 * number and key; input groups 120. Output groups 121: invoice number, PS invoicing number, total,
 * signature, FSE data.
 */
static int securiserFacture(call_t *c) {
	char reader[MAXLINE], card[MAXLINE];
	group_t g;
	size_t pos = 0;
	int k, nb = 0;
	if (!readerOf(param(c, 3), reader))
		return GALSS_ECHEC_LECTEUR;
	if ((k = checkCPS(param(c, 2), param(c, 4), card)))
		return k;
	situation_t s = { strlen(param(c, 5)) == 1 ? (unsigned char) param(c, 5)[0] : 0, "" };
	keys(dataPath, card, "G", situationFn, &s);
	if (!s.numFactPS[0] || strcmp(s.numFactPS, param(c, 6)) != 0)
		return SSV_NUM_FACT_PS;
	buf_t o = { 0 };
	while ((k = nextGroup(in(c), &pos, &g)) > 0) {
		if (g.num != 120)
			continue;
		if (g.nf < 7 || g.len[6] < 5 || memcmp(g.f[6], "FSE", 3) != 0)
			break;
		buf_t f = { 0 };
		unsigned long sig = signature(&g, 6, s.numFactPS);
		unsigned char sg[4] = { sig >> 24, sig >> 16, sig >> 8, sig };
		putField(&f, g.f[0], g.len[0]);
		putField(&f, s.numFactPS, strlen(s.numFactPS));
		putField(&f, g.f[5], g.len[5]);
		putField(&f, sg, 4);
		putField(&f, g.f[6], g.len[6]);
		putGroupContent(&o, 121, &f);
		nb++;
	}
	if (k != 0 || !nb) {
		free(o.p);
		return SSV_FACTURE;
	}
	put(out(c, 0), o.p, o.n);
	free(o.p);
	return 0;
}

/*
 * FORMATLOT: psRes, readerRes, pin (empty after the first call of a session); input groups 121.
 * Output zone 0: groups 131 (lot, invoice number, rank in the lot); zone 1: group 130 (lot, invoice
 * count, total, lot data), the lot as gathered so far by the session.
 */
static int formaterLot(call_t *c) {
	char reader[MAXLINE], card[MAXLINE], numFact[32], numFactPS[32];
	lot_t lone = { 0 }, *lot = c->h > 0 && c->h == session.h ? &session.lot : &lone;
	group_t g;
	size_t pos = 0;
	int k, nb = 0;
	if (!readerOf(param(c, 3), reader))
		return GALSS_ECHEC_LECTEUR;
	if (param(c, 4)[0] || !lot->pin) {
		if ((k = checkCPS(param(c, 2), param(c, 4), card)))
			return k;
		lot->pin = 1;
	}
	while ((k = nextGroup(in(c), &pos, &g)) > 0) {
		if (g.num != 121)
			continue;
		if (g.nf < 5)
			return SSV_FACTURE;
		unsigned long sig = signature(&g, 4, text(&g, 1, numFactPS, sizeof numFactPS));
		unsigned char sg[4] = { sig >> 24, sig >> 16, sig >> 8, sig };
		if (g.len[3] != 4 || memcmp(g.f[3], sg, 4) != 0)
			return SSV_SIGNATURE;
		nb++;
	}
	if (k < 0 || !nb)
		return SSV_FACTURE;
	if (!lot->num)
		lot->num = nextLot++;
	for (pos = 0; nextGroup(in(c), &pos, &g) > 0;) {
		if (g.num != 121)
			continue;
		lot->nb++;
		lot->montant += number(&g, 2);
		putGroup(out(c, 0), "131|%03d|%s|%d", lot->num, text(&g, 0, numFact, sizeof numFact), lot->nb);
		put(&lot->data, numFact, strlen(numFact));
		put(&lot->data, g.f[3], 4);
	}
	buf_t f = { 0 };
	char t[32];
	putField(&f, t, snprintf(t, sizeof t, "%03d", lot->num));
	putField(&f, t, snprintf(t, sizeof t, "%d", lot->nb));
	putField(&f, t, snprintf(t, sizeof t, "%lld", lot->montant));
	putField(&f, lot->data.p, lot->data.n);
	putGroupContent(out(c, 1), 130, &f);
	free(lone.data.p);
	return 0;
}

/*
 * FORMATFICHIER (B2): input groups 130 (lot, invoice count, total). Output group 140: lot count,
 * total, the file: a header, one record per lot, an end record.
 */
static int formaterFichier(call_t *c) {
	buf_t lots = { 0 }, file = { 0 }, f = { 0 };
	group_t g;
	size_t pos = 0;
	int k, nb = 0;
	long long total = 0;
	char line[96];
	while ((k = nextGroup(in(c), &pos, &g)) > 0)
		if (g.num == 130) {
			nb++;
			total += number(&g, 2);
			put(&lots, line, snprintf(line, sizeof line, "LOT%03lld%04lld%012lld\r\n", number(&g, 0), number(&g, 1), number(&g, 2)));
		}
	if (k < 0 || !nb) {
		free(lots.p);
		return SSV_PARAMETRE;
	}
	put(&file, line, snprintf(line, sizeof line, "000%03d%012lld\r\n", nb, total));
	put(&file, lots.p, lots.n);
	put(&file, "999\r\n", 5);
	putField(&f, line, snprintf(line, sizeof line, "%d", nb));
	putField(&f, line, snprintf(line, sizeof line, "%lld", total));
	putField(&f, file.p, file.n);
	putGroupContent(out(c, 0), 140, &f);
	free(lots.p);
	free(file.p);
	return 0;
}

/* TRADUIREARL: input group 150, the ARL: records "NNNSCC" (lot, A accepted or R rejected, code). Output groups 151 */
static int traduireARL(call_t *c) {
	group_t g;
	size_t pos = 0;
	if (nextGroup(in(c), &pos, &g) != 1 || g.num != 150 || g.nf < 1 || !g.len[0] || g.len[0] % 6)
		return SSV_ARL;
	for (size_t i = 0; i < g.len[0]; i += 6) {
		const char *r = (const char *) g.f[0] + i;
		for (int j = 0; j < 6; j++)
			if (j == 3 ? r[j] != 'A' && r[j] != 'R' : !isdigit((unsigned char) r[j]))
				return SSV_ARL;
	}
	for (size_t i = 0; i < g.len[0]; i += 6) {
		const char *r = (const char *) g.f[0] + i;
		if (r[3] == 'A')
			putGroup(out(c, 0), "151|%.3s|A|%.2s|Lot accepte", r, r + 4);
		else
			putGroup(out(c, 0), "151|%.3s|R|%.2s|Lot rejete (motif %.2s)", r, r + 4, r + 4);
	}
	return 0;
}

/* ---------------------------------------------------------------- STS functions */

typedef struct {
	const char *code;
	char acte[MAXLINE];
} acte_t;

static void acteFn(const char *line, void *ctx) {
	acte_t *a = ctx;
	size_t n = strcspn(line, "|");
	if (!a->acte[0] && strlen(a->code) == n && strncmp(line, a->code, n) == 0)
		snprintf(a->acte, sizeof a->acte, "%s", line);
}

/* the table's act code: its line "code|label|unit price|AMO rate", 0 when unknown */
static int acte(const char *code, acte_t *a, long long *prix, int *taux) {
	a->code = code;
	a->acte[0] = 0;
	keys(stsPath, "STS", "Acte", acteFn, a);
	const char *p = strchr(a->acte, '|');
	p = p ? strchr(p + 1, '|') : NULL;
	if (!p)
		return 0;
	*prix = atoll(p + 1);
	p = strchr(p + 1, '|');
	*taux = p ? atoi(p + 1) : 0;
	return 1;
}

static void tableFn(const char *line, void *zone) {
	putGroup(zone, "201|%s", line);
}

static int motifValide(call_t *c) {
	return param(c, 1)[0] && strspn(param(c, 1), "0123456789") == strlen(param(c, 1));
}

/* STS_LireVersion: group 200 (versions, end of validity of the tables); expired tables: a warning with it */
static int stsLireVersion(call_t *c) {
	lookup_t v, t, f;
	char today[9];
	time_t now = time(NULL);
	const char *fin = value(stsPath, "STS", "FinValidite", &f);
	strftime(today, sizeof today, "%Y%m%d", localtime(&now));
	putGroup(out(c, 0), "200|%s|%s|%s", value(stsPath, "STS", "Version", &v), value(stsPath, "STS", "Tables", &t), fin);
	return strcmp(fin, today) < 0 ? STS_TABLES_PERIMEES : 0;
}

/* STS_Assistance: motif, scope ("0": the whole table; else the acts of input groups 111). Groups 201 */
static int stsAssistance(call_t *c) {
	group_t g;
	size_t pos = 0;
	int k, taux, nb = 0;
	long long prix;
	char code[16];
	acte_t a;
	if (!motifValide(c))
		return SSV_PARAMETRE;
	if (strcmp(param(c, 2), "0") == 0) {
		keys(stsPath, "STS", "Acte", tableFn, out(c, 0));
		return 0;
	}
	while ((k = nextGroup(in(c), &pos, &g)) > 0)
		if (g.num == 111 && ++nb && !acte(text(&g, 0, code, sizeof code), &a, &prix, &taux))
			return STS_ACTE_INCONNU;
	if (k < 0 || !nb)
		return SSV_PARAMETRE;
	for (pos = 0; nextGroup(in(c), &pos, &g) > 0;)
		if (g.num == 111 && acte(text(&g, 0, code, sizeof code), &a, &prix, &taux))
			tableFn(a.acte, out(c, 0));
	return 0;
}

/* STS_Tarification: motif; input groups 111 (code, quantity). Groups 202 per act (amount, AMO part, insured part), 203 totals */
static int stsTarification(call_t *c) {
	group_t g;
	size_t pos = 0;
	int k, taux, nb = 0;
	long long prix, total = 0, amo = 0;
	char code[16];
	acte_t a;
	if (!motifValide(c))
		return SSV_PARAMETRE;
	while ((k = nextGroup(in(c), &pos, &g)) > 0)
		if (g.num == 111 && ++nb && (!acte(text(&g, 0, code, sizeof code), &a, &prix, &taux) || number(&g, 1) <= 0))
			return STS_ACTE_INCONNU;
	if (k < 0 || !nb)
		return SSV_PARAMETRE;
	for (pos = 0; nextGroup(in(c), &pos, &g) > 0;) {
		if (g.num != 111 || !acte(text(&g, 0, code, sizeof code), &a, &prix, &taux))
			continue;
		long long m = prix * number(&g, 1), p = m * taux / 100;
		putGroup(out(c, 0), "202|%s|%lld|%lld|%lld|%lld", code, number(&g, 1), m, p, m - p);
		total += m;
		amo += p;
	}
	putGroup(out(c, 0), "203|%lld|%lld|%lld", total, amo, total - amo);
	return 0;
}

typedef struct {
	const char *name;
	int (*fn)(call_t *);
} function_t;

static const function_t ssvFunctions[] = {
	{ "SSV_LireCartePS", lireCartePS },
	{ "SSV_LireDroitsVitale", lireDroitsVitale },
	{ "SSV_LireDateLecteur", lireDate },
	{ "SSV_MajDateLecteur", majDate },
	{ "SSV_LireConfig", lireConfig },
	{ "SSV_ChargerAppli", chargerAppli },
	{ "SSV_FormaterFactures", formaterFactures },
	{ "SSV_SecuriserFacture", securiserFacture },
	{ "SSV_FormaterLot", formaterLot },
	{ "SSV_FormaterFichier", formaterFichier },
	{ "SSV_TraduireARL", traduireARL },
	{ NULL, NULL },
};

static const function_t stsFunctions[] = {
	{ "STS_LireVersion", stsLireVersion },
	{ "STS_Assistance", stsAssistance },
	{ "STS_Tarification", stsTarification },
	{ NULL, NULL },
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

typedef struct {
	FILE *out;
	int n;
} com_t;

static void comFn(const char *sec, void *ctx) {
	com_t *c = ctx;
	lookup_t com, d, en, sv;
	const char *desc = value(dataPath, sec, "DeviceDesc", &d), *enumr = value(dataPath, sec, "Enumerateur", &en),
			*service = value(dataPath, sec, "Service", &sv);
	fprintf(c->out, "\n[LECTEUR%d]\nCOM=%s\nDeviceDesc=%s\nEnumerateur=%s\nService=%s\n", ++c->n, value(dataPath, sec, "COM", &com),
			desc[0] ? desc : "Lecteur de cartes", enumr[0] ? enumr : "USB", service[0] ? service : "USBSER");
}

static void countFn(const char *sec, void *n) {
	(void) sec;
	++*(int *) n;
}

/* LecteurCOM.ini (LecteurCOMINI): one LECTEUR<n> section per serial port (section with a COM) of the data file */
JNIEXPORT jint JNICALL Java_melmevan_detection_COMNativeManager_create_1Lecteur_1COM_1Ini(JNIEnv *env, jobject self, jstring path) {
	(void) self;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	com_t c = { fopen(p, "w"), 0 };
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!c.out)
		return -1;
	int n = 0;
	keys(dataPath, NULL, "COM", countFn, &n);
	fprintf(c.out, "[CONFIG]\nNbLecteurs=%d\n", n);
	keys(dataPath, NULL, "COM", comFn, &c);
	fclose(c.out);
	return c.n;
}

/* a lot session is opened on a sesam.ini that exists (a Windows path: '\\' is the separator); 0 on failure */
JNIEXPORT jlong JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1InitLib(JNIEnv *env, jobject self, jstring sesam) {
	(void) self;
	char path[MAXLINE];
	const char *p = (*env)->GetStringUTFChars(env, sesam, NULL);
	snprintf(path, sizeof path, "%s", p);
	(*env)->ReleaseStringUTFChars(env, sesam, p);
	for (char *c = path; *c; c++)
		if (*c == '\\')
			*c = '/';
	FILE *f = fopen(path, "r");
	if (!f)
		return 0;
	fclose(f);
	free(session.lot.data.p);
	memset(&session, 0, sizeof session);
	session.h = nextSession++;
	return session.h;
}

JNIEXPORT jint JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1TermLib(JNIEnv *env, jobject self, jlong h) {
	(void) env;
	(void) self;
	if (h <= 0 || h != session.h)
		return SSV_PARAMETRE;
	free(session.lot.data.p);
	memset(&session, 0, sizeof session);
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

/* runs the function fncParams[fn] of table over the zones of memE, answers in memS */
static jint callMem(JNIEnv *env, jobject memE, jobject memS, jlong h, jobjectArray fncParams, const function_t *table, int fn) {
	call_t c = { 0 };
	c.h = (long) h;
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
	for (const function_t *f = table; f->name; f++)
		if (strcmp(param(&c, fn), f->name) == 0)
			ret = f->fn(&c);
	if (ret == -1) {
		char msg[MAXLINE];
		snprintf(msg, sizeof msg, "Fonction inconnue : %s", param(&c, fn));
		throwNew(env, SSVJNIException, msg);
	} else {
		jclass byteArray = (*env)->FindClass(env, "[B");
		jobjectArray zonesS = (*env)->NewObjectArray(env, c.nbOut, byteArray, NULL);
		for (int i = 0; i < c.nbOut; i++) {
			jbyteArray z = (*env)->NewByteArray(env, (jsize) c.out[i].n);
			(*env)->SetByteArrayRegion(env, z, 0, (jsize) c.out[i].n, (jbyte *) c.out[i].p);
			(*env)->SetObjectArrayElement(env, zonesS, i, z);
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
	for (int i = 0; i < MAXZONE; i++)
		free(c.out[i].p);
	free(c.in);
	free(c.param);
	return ret;
}

JNIEXPORT jint JNICALL Java_melmevan_SSVFunction_SSVCallerNativeImpl_SSV_1Call_1Mem(JNIEnv *env, jobject self, jobject memE, jobject memS,
		jlong h, jobjectArray fncParams) {
	(void) self;
	if (!dataPath[0]) {
		throwNew(env, SSVJNIException, "Bibliotheque SSV non initialisee (SSV_Call_InitLibraryPath)");
		return -1;
	}
	if (h > 0 && h != session.h) {
		throwNew(env, SSVJNIException, "Session SSV inconnue");
		return -1;
	}
	return callMem(env, memE, memS, h, fncParams, ssvFunctions, 1);
}

JNIEXPORT jint JNICALL Java_melmevan_STSFunction_STSCallerNativeImpl_STS_1Call_1Mem(JNIEnv *env, jobject self, jobject memE, jobject memS,
		jobjectArray fncParams) {
	(void) self;
	if (!stsPath[0]) {
		throwNew(env, SSVJNIException, "Bibliotheque STS non initialisee (STS_Call_InitLibraryPath)");
		return -1;
	}
	return callMem(env, memE, memS, 0, fncParams, stsFunctions, 0);
}
