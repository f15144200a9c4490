/*
 * Gathers configuration values from the ./config folder: loadIni parses each .ini file into
 * section.key entries and loadProp merges each .properties file, each into its own Properties map.
 * Both loaders clear their map first, so they can be called again to reload. Until they run, the
 * lookups and exports see nothing. getConfProperty reads the properties map before the ini map,
 * and lines() merges both into one sorted key=value list for exportString and export.
 */
package melmevan.core.property;

import melmevan.core.Console;
import melmevan.util.ByteArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Configuration values of the running module, for the About dialog and the SYSPROP command: the
 * keys of the ini files of its ./config folder, named section.key, and those of its properties
 * files. The names listed in sysconf.txt (looked up like sysprop.txt) join the general list.
 */
public class ExportConfig {

	private static final String CONFIG = "config";
	private static final String SYSCONF_TXT = "sysconf.txt";
	private static ExportConfig instance;
	private final Properties iniProp = new Properties();
	private final Properties prop = new Properties();

	public static synchronized ExportConfig getInstance() {
		if (instance == null)
			instance = new ExportConfig();
		return instance;
	}

	private static File[] files(String ext) {
		// listFiles returns null when ./config is missing or not a directory; the empty array lets
		// the loaders simply load nothing.
		File[] files = new File(CONFIG).listFiles((d, n) -> n.endsWith(ext));
		return files == null ? new File[0] : files;
	}

	/**
	 * Lines [section] and key=value; lines starting with ';' or '#' are comments.
	 */
	public void loadIni() {
		iniProp.clear();
		for (File f : files(".ini")) {
			try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
				// The prefix restarts for each file, so keys above the first header get no section
				// prefix; after "[db]", "port = 10" becomes db.port=10.
				String section = "";
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Requiring eq > 0 skips lines that start with '='. A key repeated across
					// files keeps the value from the file read last.
					int eq = line.indexOf('=');
					if (line.startsWith("[") && line.endsWith("]"))
						section = line.substring(1, line.length() - 1).trim() + ".";
					else if (eq > 0 && !line.startsWith(";") && !line.startsWith("#"))
						iniProp.setProperty(section + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			} catch (IOException e) {
				Console.printException(e);
			}
		}
	}

	public void loadProp() {
		prop.clear();
		for (File f : files(".properties")) {
			try (InputStream in = new FileInputStream(f)) {
				prop.load(in);
			} catch (IOException e) {
				Console.printException(e);
			}
		}
	}

	public String getConfProperty(String name) {
		String value = prop.getProperty(name);
		// The properties map wins when the same name appears in both maps.
		return value != null ? value : iniProp.getProperty(name);
	}

	public List<String> getSysConfProperties() {
		return ExportProperties.readLstProp(ExportConfig.class, SYSCONF_TXT);
	}

	private List<String> lines() {
		List<String> lst = new ArrayList<String>();
		// A name present in both maps yields two lines, one per map.
		for (Properties p : new Properties[] { iniProp, prop })
			for (String key : p.stringPropertyNames())
				lst.add(key + "=" + p.getProperty(key));
		Collections.sort(lst);
		return lst;
	}

	public String exportString() {
		StringBuilder sb = new StringBuilder();
		for (String line : lines())
			sb.append(line).append("\n");
		return sb.toString();
	}

	public void export(List<ByteArray> lstSend) {
		for (String line : lines())
			lstSend.add(new ByteArray(line));
	}
}
