package melmevan.filemanager.jar;

import melmevan.filemanager.adapter.Directory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Lecture et écriture du manifeste d'un jar.
 */
public final class JarTool {

	private JarTool() {
	}

	/**
	 * @return le manifeste du jar dir/jar, null s'il n'en a pas
	 * @throws IOException jar absent ou illisible
	 */
	public static Manifest readJarManifest(String dir, String jar) throws IOException {
		try (JarFile jf = new JarFile(new Directory(dir).getFile(jar))) {
			return jf.getManifest();
		}
	}

	/**
	 * Remplace le manifeste du jar dir/jar, créé s'il n'existe pas ; les autres entrées sont gardées.
	 */
	public static void writeJarManifest(String dir, String jar, Manifest manifest) throws IOException {
		File f = new Directory(dir).getFile(jar);
		File tmp = new File(f.getPath() + ".tmp");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(tmp), manifest)) {
			if (f.exists()) {
				try (JarFile in = new JarFile(f)) {
					for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
						JarEntry entry = e.nextElement();
						if (entry.getName().equalsIgnoreCase(JarFile.MANIFEST_NAME))
							continue;
						out.putNextEntry(new JarEntry(entry.getName()));
						try (InputStream is = in.getInputStream(entry)) {
							is.transferTo(out);
						}
						out.closeEntry();
					}
				}
			}
		}
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
