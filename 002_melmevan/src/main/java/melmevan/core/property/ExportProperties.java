/*
 * Builds exports of property groups: JVM system properties, environment variables, registry values
 * from the registry service, configuration from ExportConfig, and a general list of names read
 * from sysprop.txt. export takes a group name or a single property name. For a group, initGroup
 * loads the registry and/or configuration sources before that group is written; for any other
 * name, one resolved value is added. getValue resolves names in a fixed order, and readNameValue
 * turns them into name=value lines. The String variants return the same data as newline-joined
 * text.
 */
package melmevan.core.property;

import melmevan.core.ManifestUpdate;
import melmevan.service.IRegistryAccess;
import melmevan.service.ServiceManager;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExportProperties {
	/**
	 * toString gives the short tag; for general it is empty.
	 */
	public enum SYS_PROP_GROUP {
		general(""), java("java"), env("env"), registry("reg"), config("config");
		String group;

		SYS_PROP_GROUP(String group) {
			this.group = group;
		}

		public String toString() {
			return group;
		}

		/**
		 * general loads both the configuration and the registry.
		 */
		public boolean useConfig() {
			if (this == SYS_PROP_GROUP.general
					|| this == SYS_PROP_GROUP.config)
				return true;
			return false;
		}

		public boolean useRegistry() {
			if (this == SYS_PROP_GROUP.general
					|| this == SYS_PROP_GROUP.registry)
				return true;
			return false;
		}

	};

	/**
	 * Written as the value when a name resolves through no source.
	 */
	private static final String UNSET = "[unset]";
	private static final String JAVA_VERSION = "java.version";
	private static final String JAVA_HOME = "java.home";
	private static final String JAR_RESOURCES = "/resources/";
	private static final String SYSPROP_TXT = "sysprop.txt";
	/**
	 * Holds the build date, build version, install folder and module id. It is filled in by every
	 * constructor and checked first by getValue.
	 */
	Map<String, String> resolveMap;
	/**
	 * Stays null until the registry service gives at least one property, so the registry exports
	 * return null or add nothing.
	 */
	Properties registryProp;
	String moduleName = "";
	/**
	 * Set only by initConfig. exportGeneralString and getValue's config fallback depend on it.
	 */
	ExportConfig exportConfig;

	public ExportProperties() {
		initMap();
	}

	public ExportProperties(SYS_PROP_GROUP group) {
		initMap();
		initGroup(group);
	}

	public void initGroup(SYS_PROP_GROUP group) {
		if (group.useRegistry())
			initRegistry();
		if (group.useConfig())
			initConfig();

	}

	/**
	 * Creates the Properties object even when value is null, but never stores a null value.
	 */
	private void addRegistryProp(String key, String value) {
		if (registryProp == null) {
			registryProp = new Properties();
		}
		if (value != null) {
			registryProp.setProperty(key, value);
		}

	}

	/**
	 * If no registry service is registered, registryProp is left as it is.
	 */
	private void initRegistry() {
		IRegistryAccess registryAccess = ServiceManager.getInstance().get(
				IRegistryAccess.class);
		if (registryAccess == null)
			return;

		for (String prop : registryAccess.getListPropValue())
			addRegistryProp(prop, registryAccess.getRegistryPropValue(prop));
	}

	/**
	 * Loads the ini file before the properties file, on the shared ExportConfig instance.
	 */
	private void initConfig() {
		exportConfig = ExportConfig.getInstance();
		exportConfig.loadIni();
		exportConfig.loadProp();
	}

	private void initMap() {
		resolveMap = new HashMap<String, String>();
		ManifestUpdate.VersionAttr version = ManifestUpdate
				.getImplementationVersion("");
		resolveMap.put("Date", version.getDate());
		resolveMap.put("Build", version.toString());
		resolveMap.put("Install", MyProperties.getModuleDir());
		resolveMap.put("IDModule", MyProperties.getIDModule());

	}

	/**
	 * Keys are sorted, so the output is the same from one run to the next.
	 */
	private String toStringProperties(Properties p) {
		StringBuilder sb = new StringBuilder();

		for (String key : getPropKeys(p))
			sb.append(key + "=" + p.getProperty(key)).append("\n");
		return sb.toString();
	}

	public String exportPropString() {
		return toStringProperties(System.getProperties());
	}

	public String exportRegString() {
		if (registryProp == null)
			return null;
		return toStringProperties(registryProp);
	}

	/**
	 * Needs exportConfig, so general or config must already have gone through initGroup.
	 */
	public String exportGeneralString() {
		StringBuilder sb = new StringBuilder();
		for (String prop : readLstProp(getClass(), getSysPropName()))
			exportNameValue(sb, prop);

		for (String prop : exportConfig.getSysConfProperties()) {

			exportNameValue(sb, prop);
		}
		return sb.toString();
	}

	private void exportNameValue(StringBuilder sb, String prop) {

		readNameValue(sb, prop);
		sb.append("\n");
	}

	/**
	 * Adds one entry per property, with no trailing newline, unlike the text variant.
	 */
	private void exportNameValue(ArrayList<ByteArray> lstSend, String prop) {
		StringBuilder sb = new StringBuilder();
		readNameValue(sb, prop);
		lstSend.add(new ByteArray(sb.toString()));
	}

	public String exportEnvString() {
		StringBuilder sb = new StringBuilder();
		Map<String, String> mapEnv = System.getenv();

		// Sorted, so the order is stable across platforms.
		List<String> orderedKeys = new ArrayList<String>(mapEnv.keySet());
		Collections.sort(orderedKeys);

		for (String key : orderedKeys) {
			if (key.indexOf("=") < 0) // ne pas prendre les donn√©es ="::" ou
										// "=D:" sous win
				sb.append(key).append("=").append(mapEnv.get(key)).append("\n");
		}
		return sb.toString();
	}

	public String exportConfigString() {
		if (exportConfig == null)
			return null;
		return exportConfig.exportString();
	}

	/**
	 * A name that is not a group is looked up as one property through getValue.
	 */
	public void export(String prop, ArrayList<ByteArray> lstSend) {
		SYS_PROP_GROUP grp = EnumUtil.getEnumValue(SYS_PROP_GROUP.class, prop);
		if (grp == null) {
			exportValue(prop, lstSend);
			return;
		}
		initGroup(grp);
		switch (grp) {
		case general:
			exportGeneral(lstSend);
			break;
		case java:
			exportProp(lstSend);
			break;
		case env:
			exportEnv(lstSend);
			break;
		case registry:
			exportRegistry(lstSend);
			break;
		case config:
			exportConfig(lstSend);
			break;
		}
	}

	/**
	 * 
	 * @param clazz
	 *            classe
	 * @param file
	 *            nom du fichier contenant les variables
	 * @return liste des variables exportable
	 */
	public static List<String> readLstProp(Class<?> clazz, String file) {
		BufferedReader reader = null;
		List<String> lst = new ArrayList<String>();

		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {

		}

		if (reader == null) {
			String folderModule = JAR_RESOURCES + MyProperties.getIDModule()
					+ "/";

			InputStream in = clazz.getResourceAsStream(folderModule + file);

			if (in == null)
				in = clazz.getResourceAsStream(
						JAR_RESOURCES + file);

			if (in == null)
				return lst;
			reader = new BufferedReader(new InputStreamReader(in));

		}

		String line = null;

		try {
			// Blank lines are skipped; other lines are kept untrimmed.
			while ((line = reader.readLine()) != null) {

				if (line.trim().isEmpty())
					continue;
				lst.add(line);

			}
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			reader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return lst;
	}

	public String getSysPropName() {
		return SYSPROP_TXT;
	}

	/*
	 * 
	 * Extract generals variables
	 */
	public void exportGeneral(ArrayList<ByteArray> lstSend) {
		// read sysprop.txt
		for (String prop : readLstProp(getClass(), getSysPropName()))
			exportNameValue(lstSend, prop);

		// read conf properties
		ExportConfig confProp = ExportConfig.getInstance();

		for (String prop : confProp.getSysConfProperties()) {

			this.exportNameValue(lstSend, prop);
		}
	}

	/**
	 * stringPropertyNames includes default properties and leaves out keys or values that are not
	 * strings.
	 */
	private List<String> getPropKeys(Properties p) {
		List<String> orderedKeys = new ArrayList<String>(p
				.stringPropertyNames());
		Collections.sort(orderedKeys);
		return orderedKeys;
	}

	/*
	 * JVM java properties
	 */
	private void exportProp(ArrayList<ByteArray> lstSend) {
		toSendProperties(lstSend, System.getProperties());
	}

	/**
	 * Registry properties
	 * 
	 * @param lstSend
	 */
	private void exportRegistry(ArrayList<ByteArray> lstSend) {
		if (registryProp == null)
			return;
		toSendProperties(lstSend, registryProp);
	}

	/**
	 * Writes one key=value entry per property, in sorted key order.
	 */
	private void toSendProperties(ArrayList<ByteArray> lstSend, Properties p) {
		for (String key : getPropKeys(p))
			lstSend.add(new ByteArray(key + "=" + p.getProperty(key)));
	}

	/**
	 * Systems environments properties, without "="
	 * 
	 * @param lstSend
	 */
	private void exportEnv(ArrayList<ByteArray> lstSend) {
		Map<String, String> mapEnv = System.getenv();

		List<String> orderedKeys = new ArrayList<String>(mapEnv.keySet());
		Collections.sort(orderedKeys);

		for (String key : orderedKeys) {
			if (key.indexOf("=") < 0) // ne pas prendre les donn√©es ="::" ou
										// "=D:" sous win
				lstSend.add(new ByteArray(key + "=" + mapEnv.get(key)));
		}

	}

	private void exportConfig(ArrayList<ByteArray> lstSend) {
		if (exportConfig == null)
			return;

		exportConfig.export(lstSend);

	}

	private String getValue(String prop) {
		String varOrProp;
		// A name such as %path% is looked up as an environment variable, whatever its case, and
		// resolves to "" when that variable is missing.
		if (prop.startsWith("%") && prop.endsWith("%")) {
			// environment variable
			varOrProp = getEnvIgnoreCase(
					prop.substring(1, prop.length() - 1), "");
		} else {
			// Order: build values, then MyProperties, then registry, then config. The first
			// non-null value wins.
			varOrProp = resolveMap.get(prop);
			if (varOrProp == null)
				varOrProp = MyProperties.getProperty(prop, null);
			if (varOrProp == null && registryProp != null)
				varOrProp = registryProp.getProperty(prop);
			if (varOrProp == null && exportConfig != null)
				varOrProp = exportConfig.getConfProperty(prop);

		}
		return varOrProp;
	}

	private void exportValue(String prop, ArrayList<ByteArray> lstSend) {

		lstSend.add(new ByteArray(getValue(prop)));

	}

	/**
	 * Search a variable ignoring its case
	 * 
	 * @param env
	 *            variable to lookup
	 * @param def
	 *            default value
	 * @return the value for this variable
	 */
	private String getEnvIgnoreCase(String env, String def) {
		// Scans every variable name, so the result for names that differ only in case depends on
		// the map's order.
		Map<String, String> mapEnv = System.getenv();
		for (String key : mapEnv.keySet()) {
			if (key.equalsIgnoreCase(env))
				return mapEnv.get(key);
		}
		return def;
	}

	/**
	 * Examples: "%Path%" gives "Path=<value>"; an unknown "foo" gives "foo=[unset]".
	 */
	private void readNameValue(StringBuilder sb, String prop) {

		String value = getValue(prop);

		if (value == null)
			value = UNSET;

		// environment variable name
		if (prop.startsWith("%") && prop.endsWith("%"))
			sb.append(prop.substring(1, prop.length() - 1));
		// property name
		else
			sb.append(prop);

		sb.append("=").append(value);
	}

	/**
	 * Return property java.home
	 * 
	 * @return property java.home
	 */
	public static String getPropertyJavaHome() {
		return melmevan.core.property.MyProperties.getProperty(JAVA_HOME, "");
	}

	/**
	 * Return property java.version
	 * 
	 * @return property java.version
	 */
	public static String getPropertyJavaVersion() {
		return melmevan.core.property.MyProperties.getProperty(JAVA_VERSION,
				"");
	}

}
