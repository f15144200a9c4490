/*
 * Checks that JarTool.writeJarManifest replaces a jar's manifest without losing its other entries.
 * A jar with an empty manifest and one text entry is built in a temporary folder. A manifest
 * carrying an implementation version is then written through JarTool and read back with
 * readJarManifest. Finally the jar is opened directly to confirm that the text entry is still
 * there.
 */
package melmevan.filemanager.jar;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The manifest is replaced and the other entries of the jar are kept. */
	@Test
	public void replaceManifest() throws Exception {
		File jar = new File(tmp.getRoot(), "build.jar");
		// Closing the stream at the end of the try block finishes the jar before JarTool opens it.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest())) {
			out.putNextEntry(new JarEntry("a/b.txt"));
			out.write("b".getBytes());
		}
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "2.3.4");
		JarTool.writeJarManifest(tmp.getRoot().getPath(), "build.jar", mf);
		assertEquals("2.3.4", JarTool.readJarManifest(tmp.getRoot().getPath(), "build.jar").getMainAttributes()
				.getValue(Attributes.Name.IMPLEMENTATION_VERSION));
		// Opening the jar with JarFile checks the entry independently of JarTool.
		try (JarFile jf = new JarFile(jar)) {
			assertNotNull(jf.getEntry("a/b.txt"));
		}
	}
}
