package melmevan.lecteur.serveur.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Config.loadIni in a fresh folder (a child JVM, since the file is read from the current folder): the shipped
 * modSSV.ini is copied into config/ and read; once there, the folder's own file is read.
 */
public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static void main(String[] args) throws Exception {
		Config c = new Config();
		c.loadIni();
		System.out.println(c.getExemple().getSsv().getLibName());
	}

	static String run(File dir) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ConfigTest.class.getName()).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(out, 0, p.waitFor());
		String[] lignes = out.split("\n");
		return lignes[lignes.length - 1];
	}

	@Test
	public void loadIni() throws Exception {
		File dir = tmp.getRoot();
		assertEquals("lecteur.txt", run(dir));
		Path ini = dir.toPath().resolve("config/modSSV.ini");
		assertArrayEquals(Files.readAllBytes(Path.of("run/config/modSSV.ini")), Files.readAllBytes(ini));
		Files.writeString(ini, Files.readString(ini).replace("LibName=lecteur.txt", "LibName=autre.txt"));
		assertEquals("autre.txt", run(dir));
	}
}
