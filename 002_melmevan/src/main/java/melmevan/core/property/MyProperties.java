/*
 * Reads the program's runtime switches, paths and module settings from JVM system properties or
 * environment variables, one getter per key with its own fallback value. Nearly every getter goes
 * through getProperty. Most flag strings are handed to StringUtils.parseBoolean, while paths and
 * names are passed through StringUtils.notNull. Some fallbacks are themselves other getters'
 * results, so one key can set the default for several others. Nothing is cached: each call reads
 * the current system properties and environment, so a property set at runtime is seen by the next
 * call.
 */
package melmevan.core.property;

import melmevan.util.StringUtils;

import java.util.Properties;

public class MyProperties {

	/**
	 * Private keys, read only by getPropertyExploitArchive and getPropertyRestartAll in this
	 * class.
	 */
	private static final String EXPLOIT_ARCHIVE = "ExploitArchive";
	private static final String RESTART_ALL = "restartAll";

	public static final String START_CODE = "startCode";

	public static final String CNDA = "cnda";
	public static final String IDMODULE = "idmodule";
	public static final String MODULEDIR = "moduledir";
	public static final String LOGPROPERTIES = "logproperties";

	public static final String MONITORUPDATE = "monitorUpdate";
	public static final String RETASYNCH = "retAsynch";

	public static final String FLAGTEST = "flagTest";

	public static final String TEST_POST = "TestPost";
	public static final String TEST_SCOR = "testScor";
	public static final String TEST_SUIVITP = "testSuiviTP";
	public static final String TEST_PRESC = "testPresc";
	public static final String OPT_SCOR = "optScor";
	public static final String TEST_ADD7 = "testAdd7";
	public static final String TEST_ADRI = "testAdri";
	public static final String TEST_CSM = "testCSM";
	public static final String TEST_INS = "testINS";
	public static final String TEST_NO_ADRI = "testNoAdri";

	// System property first, then environment variable, then default value
	protected static String getProperty(String key, String defaultValue) {
		Properties p = System.getProperties();
		// A key present as a system property wins even when an environment variable of the same
		// name exists; defaultValue is returned here only if the stored value is not a String.
		if (p.containsKey(key)) {
			return System.getProperty(key, defaultValue);
		}
		if (System.getenv().containsKey(key)) {
			return System.getenv().get(key);
		}
		// Reached only when neither source has the key, so this normally yields defaultValue; it
		// rereads the system properties rather than returning defaultValue directly.
		return System.getProperty(key, defaultValue);
	}

	public static boolean getPropertyCNDA() {
		return StringUtils.parseBoolean(getProperty(CNDA, "0"));
	}

	public static boolean getPropertyTestScor() {
		return StringUtils.parseBoolean(getProperty(TEST_SCOR, "0"));
	}

	/**
	 * Reads the same testScor key as getPropertyTestScor but with fallback "1" instead of "0", so
	 * the two give different strings to parseBoolean when testScor is unset.
	 */
	public static boolean getPropertyScor() {
		return StringUtils.parseBoolean(getProperty(TEST_SCOR, "1"));
	}

	public static boolean getPropertyOptScor() {
		return StringUtils.parseBoolean(getProperty(OPT_SCOR, "0"));
	}

	public static boolean getPropertyTestSuiviTP() {
		return StringUtils.parseBoolean(getProperty(TEST_SUIVITP, "0"));
	}

	public static boolean getPropertyTestCSM() {
		return StringUtils.parseBoolean(getProperty(TEST_CSM, "1"));
	}

	public static boolean getPropertyTestAdd7() {
		// Fallback chain: if testAdd7 is unset, the fallback is "1" when getPropertyTestSuiviTP()
		// returns true and "0" otherwise. Setting only testSuiviTP therefore also drives testAdd7
		// and, through getPropertyTestAdri, testAdri.
		return StringUtils.parseBoolean(getProperty(TEST_ADD7, getPropertyTestSuiviTP() ? "1" : "0"));
	}

	public static boolean getPropertyTestAdri() {
		return StringUtils.parseBoolean(getProperty(TEST_ADRI, getPropertyTestAdd7() ? "1" : "0"));
	}

	public static boolean getPropertyTestNoAdri() {
		return StringUtils.parseBoolean(getProperty(TEST_NO_ADRI, "0"));
	}

	public static boolean getPropertyTestPresc() {
		return StringUtils.parseBoolean(getProperty(TEST_PRESC, "0"));
	}

	public static boolean getPropertyTestDegrade() {
		return StringUtils.parseBoolean(getProperty("testDegrade", "0"));
	}

	public static boolean getPropertyRetourSession() {
		// Constant false; no key is consulted.
		return false;
	}

	public static boolean getPropertyMonitorUpdate() {
		return StringUtils.parseBoolean(getProperty(MONITORUPDATE, "1"));
	}

	public static boolean getPropertyRetAsynch() {
		return StringUtils.parseBoolean(getProperty(RETASYNCH, "0"));
	}

	public static boolean getPropertyRestartAll() {
		return StringUtils.parseBoolean(getProperty(RESTART_ALL, "1"));
	}

	public static String getPropertyFlagTest() {
		// Returned as the raw string, not parsed to a boolean; the fallback is "1".
		return getProperty(FLAGTEST, "1");
	}

	public static String getPropertyExploitArchive() {
		return getProperty(EXPLOIT_ARCHIVE, "0");
	}

	public static boolean getPropertyTestExec() {
		return StringUtils.parseBoolean(getProperty("TestExec", "0"));
	}

	public static boolean getPropertyNoLock() {
		return StringUtils.parseBoolean(getProperty("unlockfse", "0"));
	}

	public static boolean isPropertyRejet() {
		return !StringUtils.isEmpty(getPropertyRejet());
	}

	public static String getPropertyRejet() {
		// Reads only the system property fseRejet, not the environment, and falls back to the
		// empty string, which makes isPropertyRejet false.
		return System.getProperty("fseRejet", "");
	}

	/**
	 * Returns the single character at index, or "" past the end. With fseRejet="AB", index 1 gives
	 * "B" and index 2 gives "". A negative index makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getPropertyRejet(int index) {
		String rejet = getPropertyRejet();
		int length = rejet.length();
		if (index < length) {
			return rejet.substring(index, index + 1);
		}
		return "";
	}

	public static String getModuleDir() {
		return StringUtils.notNull(getProperty(MODULEDIR, ""));
	}

	public static String getLogProperties(String defaultValue) {
		return StringUtils.notNull(getProperty(LOGPROPERTIES, defaultValue));
	}

	public static String getIDModule() {
		return StringUtils.notNull(getProperty(IDMODULE, ""));
	}

	public static boolean getPropertyTopSort() {
		return StringUtils.parseBoolean(getProperty("ordreSaisie", "0"));
	}

	public static boolean getPropertyTopDate() {
		return StringUtils.parseBoolean(getProperty("ordreDate", "1"));
	}

	public static String getPropertyStartCode() {
		return StringUtils.notNull(getProperty(START_CODE, ""));
	}

	public static boolean getPropertyQuit() {
		return StringUtils.parseBoolean(getProperty("quitCmd", "1"));
	}

	public static boolean getPropertyBootstrap() {
		return StringUtils.parseBoolean(getProperty("bootstrap", "1"));
	}

	public static boolean getPropertyCreateLabo() {
		return StringUtils.parseBoolean(getProperty("newlabo", "0"));
	}

	public static String getPropertyDBALL() {
		// dbAll acts as the shared fallback for five debug flags: dbjni, dbmanifest, dblaunch, dbg
		// and dbmonitor. Each flag's own key overrides it, e.g. dbAll=1 with dbg=0 gives
		// getPropertyDebug the string "0".
		return StringUtils.notNull(getProperty("dbAll", "0"));
	}

	public static boolean getPropertyJNI() {
		return StringUtils.parseBoolean(getProperty("dbjni", getPropertyDBALL()));
	}

	public static boolean getPropertyDebugManifest() {
		return StringUtils.parseBoolean(getProperty("dbmanifest", getPropertyDBALL()));
	}

	public static boolean getPropertyDebugLaunch() {
		return StringUtils.parseBoolean(getProperty("dblaunch", getPropertyDBALL()));
	}

	public static boolean getPropertyDbgCom() {
		return StringUtils.parseBoolean(getProperty("dbgCom", "1"));
	}

	public static boolean getPropertyDbgTestError() {
		return StringUtils.parseBoolean(getProperty("dbgTestError", "0"));
	}

	public static boolean getPropertyDbgTestReduceMem() {
		return StringUtils.parseBoolean(getProperty("reduceMem", "1"));
	}

	public static boolean getPropertyDebug() {
		return StringUtils.parseBoolean(getProperty("dbg", getPropertyDBALL()));
	}

	public static boolean getPropertyDbgMonitor() {
		return StringUtils.parseBoolean(getProperty("dbmonitor", getPropertyDBALL()));
	}

	public static boolean getPropertyMonitorStatement() {
		return StringUtils.parseBoolean(getProperty("monitorStatement", "1"));
	}

	public static boolean getPropertyFileLock() {
		return StringUtils.parseBoolean(getProperty("fileLock", "false"));
	}

	public static boolean getPropertyLoadError() {
		return StringUtils.parseBoolean(getProperty("loadErrors", "true"));
	}

	public static boolean getPropertyTestPost() {
		return StringUtils.parseBoolean(getProperty(TEST_POST, "false"));
	}

	public static String getModuleLocation(String module) {
		// Looks up the key "moduledir.<module>". With module "labo", the key is "moduledir.labo",
		// and the module name itself is the fallback when that key is unset.
		return StringUtils.notNull(getProperty(MODULEDIR + "." + module, module));
	}

	public static boolean getLogOutE() {
		return getLog();
	}

	public static boolean getLogInE() {
		return getLog();
	}

	private static boolean getLog() {
		// Shared by getLogOutE and getLogInE: false when idmodule is exactly "ihm" or "labo", true
		// for any other value, including the empty default.
		String idModule = getIDModule();
		if ("ihm".equals(idModule))
			return false;
		if ("labo".equals(idModule))
			return false;
		return true;
	}

	public static String getPropertyOutputStream() {
		return StringUtils.notNull(MyProperties.getProperty("OutputStream", "Console.out"));
	}

	public static String getPropertyArchive() {
		return StringUtils.notNull(getProperty("Archive", "split"));
	}

	public static boolean getPropertyTestINS() {
		return StringUtils.parseBoolean(getProperty(TEST_INS, "0"));
	}
}
