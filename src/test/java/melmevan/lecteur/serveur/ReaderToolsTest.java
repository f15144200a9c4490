/*
 * Runs two reader tools, each in its own child JVM and in a fresh copy of run/ made by
 * CoreTest.install. GalssProbe runs with stubs/bin first on PATH. Its test checks the canal counts
 * it prints, the start, stop and taskkill lines in galsrv.log, and that galss.ini, first made
 * owner-only, becomes writable by others. TestLecteur runs with the second canal moved to port 3
 * and must report COM1 OK, COM3 ECHEC400 and no COM2.
 */
package melmevan.lecteur.serveur;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.lecteur.config.GalssProbe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reader tools in their own JVMs, in a copy of run/ over the stand-ins: GalssManager driving the
 * GALSS server (stubs/bin), TestLecteur's report per canal.
 */
public class ReaderToolsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void galssManagerStartsStopsReloads() throws Exception {
		File d = CoreTest.install(tmp.newFolder("galss"), 1, "libssvstub.so");
		Path ini = new File(d, "config/galss.ini").toPath();
		// Owner-only rights, so the later check sees the tool widen them.
		Files.setPosixFilePermissions(ini, PosixFilePermissions.fromString("rw-------"));
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				GalssProbe.class.getName()).directory(d).redirectErrorStream(true);
		pb.environment().put("PATH", new File(CoreTest.STUBS, "bin") + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(out, out.contains("canaux 2") && out.contains("canaux 1"));
		File log = new File(d, "galsrv.log");
		for (String s : new String[] { "/start /i1 /t1", "/start /i2 /t1", "/stop /i2 /t1", "/stop /i7 /t3", "taskkill /F /IM galsrv" })
			CoreCommandsTest.await(log, s);
		// Polls for up to about 10 s for the others-write bit.
		for (int i = 0; i < 100 && !Files.getPosixFilePermissions(ini).contains(PosixFilePermission.OTHERS_WRITE); i++)
			Thread.sleep(100);
		assertTrue(Files.getPosixFilePermissions(ini).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void testLecteurReportsEachCanal() throws Exception {
		File d = CoreTest.install(tmp.newFolder("test"), 1, "libssvstub.so");
		// canal 2 on port 3, where the modem answers nothing
		Path ini = new File(d, "config/galss.ini").toPath();
		Files.writeString(ini, Files.readString(ini).replace("Index=2", "Index=3"));
		Process p = CoreTest.java(d, "melmevan.SSVFunction.TestLecteur");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// out.txt holds one report line per canal, each with the configuration {9600, 1, 8, 0, 0}.
		String out = Files.readString(new File(d, "out.txt").toPath());
		assertTrue(out, out.contains("Rapport [status=OK, COM1, configuration={9600, 1, 8, 0, 0}]"));
		assertTrue(out, out.contains("Rapport [status=ECHEC400, COM3, configuration={9600, 1, 8, 0, 0}]"));
		assertFalse(out, out.contains("COM2"));
	}
}
