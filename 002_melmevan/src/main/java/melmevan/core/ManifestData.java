package melmevan.core;

import melmevan.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Versions read from the jar manifests: the program's own (the manifest beside this class) and
 * one line per jar of the class path that carries an Implementation-Version.
 */
public class ManifestData {

	private static final String MANIFEST = "META-INF/MANIFEST.MF";
	private static final String BUILT_DATE = "Built-Date";
	private static List<String> modules;

	/**
	 * "<title> <version>" for each manifest of the class path with a version, read once and
	 * printed when dbmanifest is on. Each call returns a new list.
	 */
	public static synchronized List<String> versionModules() {
		if (modules == null) {
			modules = new ArrayList<String>();
			try {
				Enumeration<URL> urls = ManifestData.class.getClassLoader().getResources(MANIFEST);
				while (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					Attributes attr = read(url).getMainAttributes();
					String version = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
					if (version == null)
						continue;
					String title = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
					if (title == null) {
						String path = url.getPath();
						path = path.substring(0, path.lastIndexOf('!') < 0 ? path.length() : path.lastIndexOf('!'));
						title = path.substring(path.lastIndexOf('/') + 1);
					}
					modules.add(title + " " + version);
					Console.printManifest(title + " " + version);
				}
			} catch (IOException e) {
				Console.printException(e);
			}
		}
		return new ArrayList<String>(modules);
	}

	private static Manifest read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return new Manifest(in);
		}
	}

	/**
	 * Main attributes of the manifest of the jar holding this class; empty when the classes are
	 * not in a jar.
	 */
	private static Attributes own() {
		URL cls = ManifestData.class.getResource(ManifestData.class.getSimpleName() + ".class");
		String s = cls == null ? "" : cls.toString();
		int i = s.indexOf("!/");
		if (!s.startsWith("jar:") || i < 0)
			return new Attributes();
		try {
			return read(new URL(s.substring(0, i + 2) + MANIFEST)).getMainAttributes();
		} catch (IOException e) {
			return new Attributes();
		}
	}

	public static String getImplementationVersion() {
		return StringUtils.notNull(own().getValue(Attributes.Name.IMPLEMENTATION_VERSION));
	}

	/**
	 * Built-Date of the program's manifest, yyyy-MM-dd HH:mm:ss.
	 */
	public static String buildDate() {
		return StringUtils.notNull(own().getValue(BUILT_DATE));
	}
}
