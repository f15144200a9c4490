/*
 * Starts the lecteur module through LaunchModules in a child JVM working in a fresh copy of run/,
 * with modSSV.ini pointed at libssvstub.so, the stubs folder and a free port. It then checks the
 * module's replies to requests sent over one loopback SectionClient. The static helpers present,
 * freePort, install, java and awaitPort are also used by CoreCommandsTest and ReaderToolsTest. The
 * tests share the one process and run in name order: j0 runs first, and j7 ends the server, so a
 * test sorted after it finds no server. stop only kills what is left.
 */
package melmevan.lecteur.serveur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.core.LockFile;
import melmevan.core.launch.LaunchModules;
import melmevan.filemanager.log.LogManager;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The reader server as the program starts it: the launcher's lecteur module (shipped modules.ini
 * section) in a copy of run/, over the stand-in library of stubs/lecteur; requests sent by
 * CommunicationHelper on loopback. The jobs run in name order: j7 (RESTART, QUIT) ends the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreTest {

	/**
	 * One temporary folder for the class: the log folder, the run copy, common and j1's sansdll
	 * copy all live in it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Loaded by name, so the tests compile and are skipped while Core is absent from the build.
	 */
	static final String CORE = "melmevan.lecteur.serveur.Core";
	static final String START_CODE = "7319";
	/**
	 * Absolute, so paths written into the settings still hold in the child JVM, which runs in
	 * another folder.
	 */
	static final File STUBS = new File("stubs").getAbsoluteFile();
	static File dir;
	static Process launcher;
	static int port;
	static SectionClient client;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeTrue("reader server not in the build yet", present(CORE));
		// This JVM's own log files go in the temporary folder.
		LogManager.setLogFolder(tmp.newFolder("log").getPath());
		port = freePort();
		dir = install(tmp.newFolder("run"), port, "libssvstub.so");
		// the program's version, written by the build where the server reads it (../common)
		Files.copy(Path.of("common", "build.jar"), new File(tmp.newFolder("common"), "build.jar").toPath());
		launcher = java(dir, "-DmonitorUpdate=0", LaunchModules.class.getName(), "-startCode", START_CODE, "lecteur");
		awaitPort(port, true);
		client = new SectionClient(InetAddress.getLoopbackAddress(), port, 30000, "lecteur");
		client.setNoLife(true);
	}

	@AfterClass
	public static void stop() {
		// After j7 the launcher has normally ended; this ends it when an earlier test failed.
		if (launcher != null)
			launcher.destroyForcibly();
	}

	static boolean present(String name) {
		try {
			// With false the class is looked up without being initialized, so its static code does
			// not run in the test JVM.
			Class.forName(name, false, CoreTest.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system choose a free port; the socket is closed on return so the server
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** run/'s settings in d, pointing at the stand-ins, the built library lib and port. */
	public static File install(File d, int port, String lib) throws IOException {
		// stub.lib.dir selects the folder of the built native library, target/native by default,
		// made absolute for the child's working folder.
		String libDir = new File(System.getProperty("stub.lib.dir", "target/native")).getAbsolutePath();
		for (String sub : new String[] { "config", "message" }) {
			new File(d, sub).mkdir();
			// Files.copy refuses an existing target, so d must be a new folder.
			for (File f : new File("run", sub).listFiles())
				Files.copy(f.toPath(), new File(new File(d, sub), f.getName()).toPath());
		}
		Files.copy(Path.of("run", "sysprop.txt"), new File(d, "sysprop.txt").toPath());
		Path ini = new File(d, "config/modSSV.ini").toPath();
		// Relative paths are made absolute, the library name is swapped (absente.so in j1) and
		// port=9870 is replaced; ISO-8859-1 leaves the file's other bytes as they were.
		Files.writeString(ini, Files.readString(ini, StandardCharsets.ISO_8859_1).replace("../target/native", libDir)
				.replace("libssvstub.so", lib).replace("../stubs", STUBS.getPath()).replace("port=9870", "port=" + port),
				StandardCharsets.ISO_8859_1);
		// the shipped lecteur module, with the test's class path
		String modules = Files.readString(Path.of("run", "modules.ini"));
		// The lecteur module is the text from [module1] up to [module2] of the shipped
		// modules.ini, and it must start Core.
		String lecteur = modules.substring(modules.indexOf("[module1]"), modules.indexOf("[module2]"));
		assertTrue(lecteur.contains("class=" + CORE));
		// The written modules.ini has a [common] section whose cp1 is this JVM's class path,
		// followed by that module section.
		Files.writeString(new File(d, "modules.ini").toPath(), "[common]\ncp1=" + System.getProperty("java.class.path") + "\n"
				+ lecteur.replace("../stubs", STUBS.getPath()));
		return d;
	}

	public static Process java(File d, String... args) throws IOException {
		// The child uses the same java binary and class path as the test JVM; --add-opens lets
		// code on the class path reflect into java.lang.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens=java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		// Standard error joins the output in d/out.txt, which j1 reads after the process ends.
		return new ProcessBuilder(cmd).directory(d).redirectErrorStream(true).redirectOutput(new File(d, "out.txt")).start();
	}

	public static void awaitPort(int port, boolean open) throws InterruptedException {
		// Up to 600 tries 100 ms apart, about 60 s: with open true it returns at the first
		// accepted connection, with open false at the first refused one.
		for (int i = 0; i < 600; i++) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
				if (open)
					return;
			} catch (IOException e) {
				if (!open)
					return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("port " + port + (open ? " fermé" : " ouvert"));
	}

	static List<String> send(String... segments) throws Exception {
		LogString[] l = new LogString[segments.length];
		for (int i = 0; i < l.length; i++)
			l[i] = new LogString(segments[i]);
		List<String> r = new ArrayList<String>();
		for (ByteArray b : new CommunicationHelper().get(client, l))
			r.add(b.convertToString());
		return r;
	}

	@Test
	public void j1_serverListensWithItsLock() throws Exception {
		// The lock is held while the module runs; j7 checks that it is gone after QUIT.
		assertTrue(LockFile.testLock(dir.getPath(), "lecteur"));
	}

	@Test
	public void j1_refusesToStartWithoutItsLibrary() throws Exception {
		// A fresh copy naming a library that is not there, started as Core alone without the
		// launcher; it must exit with status 1 within 60 s and print Erreur Critique to its output
		// or to log/melmevan.log.
		File d = install(tmp.newFolder("sansdll"), freePort(), "absente.so");
		Process p = java(d, CORE);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
		String out = Files.readString(new File(d, "out.txt").toPath()) + Files.readString(new File(d, "log/melmevan.log").toPath());
		assertTrue(out, out.contains("Erreur Critique"));
	}

	@Test
	public void j2_lislecCountsGalssCanals() throws Exception {
		// The reply counts the GALSS canals of the copied settings: 2.
		assertEquals(Arrays.asList("NBLEC|2"), send("LISLEC"));
	}

	@Test
	public void j3_lecpsReadsTheCpsCard() throws Exception {
		List<String> r = send("LECPS|1|1234");
		assertEquals(3, r.size());
		assertEquals("IDPS|00|8|810001234567|3|22|MARTIN|CLAIRE", r.get(0));
		assertTrue(r.get(2).startsWith("SITPS|02|"));
		assertEquals("127.0.0.1", Files.readAllLines(new File(dir, "ipdistant.txt").toPath()).get(0));
		// A wrong PIN gives a single f003 error; reader 2 gives f001 and reader 3 another error.
		r = send("LECPS|1|0000");
		assertEquals(1, r.size());
		assertTrue(r.get(0), r.get(0).startsWith("ERROR|f003|"));
		assertTrue(send("LECPS|2|1234").get(0).startsWith("ERROR|f001|"));
		assertTrue(send("LECPS|3|1234").get(0).startsWith("ERROR|"));
	}

	@Test
	public void j4_lecvitaReadsTheBeneficiaries() throws Exception {
		// Reader 1 gives three segments: an ASSU line, then beneficiaries.
		List<String> r = send("LECVITA|1|20261217|1234");
		assertEquals(3, r.size());
		assertTrue(r.get(0).startsWith("ASSU|1|123456789012345|"));
		assertTrue(r.get(2).startsWith("BENE|DURAND|DURAND|MARIE|06|"));
		// reader 2 holds no CPS card: the Vitale data comes with the card's warning
		r = send("LECVITA|2|20261217|1234");
		assertEquals(3, r.size());
		assertTrue(r.get(1).startsWith("BENE|LEROY|"));
		assertTrue(r.get(2), r.get(2).startsWith("WARNING|f001|"));
	}

	@Test
	public void j5_readerDateConfiguration() throws Exception {
		// After MAJDATE the read-back is compared on 11 digits only, so the reader clock may run
		// on from 15:30 through 15:39 without failing.
		assertTrue(send("LECDATE|1").get(0).matches("\\d{12}"));
		assertEquals(Arrays.asList("203001021530"), send("MAJDATE|1|203001021530"));
		assertTrue(send("LECDATE|1").get(0).startsWith("20300102153"));
		// each reader has its own clock: reader 2 keeps the system time
		String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(send("LECDATE|2").get(0).startsWith(now));
		// Month 13 and day 99 are refused with Date invalide.
		assertTrue(send("MAJDATE|1|203013991530").get(0).contains("Date invalide"));
		// CONFIG lists one LECTEUR line per reader, with serials SIM0000001 and SIM0000002.
		assertEquals(Arrays.asList("LECTEUR|MELMEVAN SIMULATION|LECTEUR BIFENTE|SIM0000001",
				"LECTEUR|MELMEVAN SIMULATION|LECTEUR BIFENTE|SIM0000002"), send("CONFIG"));
	}

	@Test
	public void j6_versionAndSystemProperties() throws Exception {
		// VERSION returns the build's project.version, which SYSPROP also shows as Build= along
		// with the build date and the module name.
		assertEquals(Arrays.asList(System.getProperty("project.version")), send("VERSION"));
		List<String> r = send("SYSPROP|");
		assertTrue(r.toString(), r.contains("Build=" + System.getProperty("project.version")));
		assertTrue(r.toString(), r.stream().anyMatch(l -> l.matches("Date=\\d{4}-\\d\\d-\\d\\d .*")));
		assertTrue(r.toString(), r.contains("IDModule=lecteur"));
		assertTrue(r.toString(), r.contains("VersionCryptolib=5.1.4"));
	}

	@Test
	public void j7_restartThenQuitWithTheStartCode() throws Exception {
		// RESTART with the start code answers nothing.
		assertEquals(Arrays.asList(), send("RESTART|" + START_CODE));
		// the launcher acts on lecteur.restart: the module stops and starts again
		awaitPort(port, false);
		awaitPort(port, true);
		// QUIT with a wrong code is ignored: LISLEC still answers.
		assertEquals(Arrays.asList(), send("QUIT|0000"));
		assertEquals(Arrays.asList("NBLEC|2"), send("LISLEC"));
		// The right code ends the launcher within 60 s and frees the lock.
		assertEquals(Arrays.asList(), send("QUIT|" + START_CODE));
		assertTrue(launcher.waitFor(60, TimeUnit.SECONDS));
		assertFalse(LockFile.testLock(dir.getPath(), "lecteur"));
	}

	@Test
	public void j0_unknownCommand() throws Exception {
		List<String> r = send("INCONNUE|1");
		assertEquals(1, r.size());
		assertTrue(r.get(0), r.get(0).startsWith("ERROR|") && r.get(0).contains("Commande Inconnue:\"INCONNUE\""));
	}
}
