/*
 * Drives StartMonitorUpdate.main through its -run, -lecteur and -service modes, and checks
 * UpdaterUITask's event handoff directly. Most tests build an UpdateFixture in the temporary
 * folder, wired to the MailServer rule, and start a DataServer from the fixture's dataserver.ini.
 * They then queue mails whose attachments are zipped update packages and run one pass. Afterwards
 * they check installed files, reply subjects and bodies, and the bookkeeping files left under the
 * fixture's bal and ds folders. After every test, stop() shuts down any in-process data server and
 * calls the static MailUpdateDescription.clear(), so one test's pass does not carry into the next.
 */
package melmevan.update.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.core.ManifestUpdate;
import melmevan.net.server.Server;
import melmevan.update.UpdateFixture;
import melmevan.update.mail.MailUpdateDescription;

import com.mirilio.melmevan.mail.MailServer;

import dataserver.DataServer;

import java.io.File;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartMonitorUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public MailServer mail = new MailServer();

	private UpdateFixture fx;
	/**
	 * Only set by start(); stays null in tests that build the fixture themselves, such as the IPv4
	 * -lecteur test, whose data server runs in a child JVM.
	 */
	private Server ds;

	/**
	 * Builds the fixture, then starts the data server from the dataserver.ini it wrote under
	 * fx.ds; tests pass "1", except the local -lecteur test, which passes "0" and reads packages
	 * from the module's own distrib folder.
	 */
	private void start(String distant) throws Exception {
		fx = new UpdateFixture(tmp, mail, distant);
		ds = DataServer.start(new File(fx.ds, "dataserver.ini"));
	}

	@After
	public void stop() throws Exception {
		// Null when the test never called start().
		if (ds != null)
			ds.stop();
		MailUpdateDescription.clear();
	}

	/**
	 * ops alternates entry name and content, e.g. "update.ini", its text, "f.txt", "F" gives a
	 * two-entry zip; id only names the zip file, while the update id seen by the program comes
	 * from the mail subject.
	 */
	private File update(String id, String... ops) throws Exception {
		return UpdateFixture.zip(tmp.newFile(id + ".zip"), ops);
	}

	/**
	 * Sorted so that listings compare and join the same way on every file system; dir must exist,
	 * since list() returns null for a missing directory.
	 */
	private static String[] files(File dir) {
		String[] s = dir.list();
		Arrays.sort(s);
		return s;
	}

	/** -run : mises a jour d'un emetteur enregistre installees, liste GET rendue, intrus refuse. */
	@Test
	public void runInstallsRepliesAndRecords() throws Exception {
		start("1");
		// A nested zip holding a/b.txt, read back as text so it can be packed as the data.zip
		// entry; the zip operation is then expected to unpack it to melmevan/data/a/b.txt.
		String inner = UpdateFixture.read(UpdateFixture.zip(tmp.newFile("data.zip"), "a/b.txt", "B"));
		// One package with one operation of each type: jar, csv, zip, sql and function. The
		// assertions below check each result in turn, and build=77 is expected to end the
		// installed version string as ".77".
		fx.send(UpdateFixture.ADMIN, "Update [U1] Part [1] Of [1]", update("U1", "update.ini",
				"[update]\nbuild=77\n[operation1]\ntype=jar\nfile=app.jar\nfolder=melmevan/lib\n"
						+ "[operation2]\ntype=csv\nfile=codes.csv\nfolder=CODES\ncmd=config.insert_codes\n"
						+ "[operation3]\ntype=zip\nfile=data.zip\nfolder=melmevan/data\n"
						+ "[operation4]\ntype=sql\nfile=maj.sql\ncmd=cat maj.sql\n"
						+ "[operation5]\ntype=function\nfile=stats.csv\ncmd=fnc:Stats^Table=STATS\n",
				"app.jar", "JAR", "codes.csv", "Code;Lib\nC1;un\n", "data.zip", inner, "maj.sql", "select 1;", "stats.csv", "N\n3\n"));
		// A list request: the reply must be tagged [G1][csv:CodeIK][OK] and carry a LIGNE row from
		// the fixture's data.
		fx.send(UpdateFixture.ADMIN, "Get [G1] Liste [csv:CodeIK]");
		// A sender the fixture did not set up: it is expected to get no reply and leave no
		// updates/X9 folder.
		fx.send("intrus@localhost", "Update [X9] Part [1] Of [1]", update("X9", "update.ini", "[update]"));

		// A single pass handles all three queued mails.
		StartMonitorUpdate.main(new String[] { "-run" });

		assertEquals("JAR", UpdateFixture.read(new File(fx.install, "melmevan/lib/app.jar")));
		assertTrue(new File(fx.install, "melmevan/data/a/b.txt").isFile());
		assertTrue(new File(fx.install, "sql/maj.sql").isFile());
		assertTrue(UpdateFixture.read(new File(fx.ds, "data/CODES.csv")).contains("C1;un"));
		assertTrue(UpdateFixture.read(new File(fx.ds, "data/STATS.csv")).contains("3"));
		assertTrue(ManifestUpdate.getImplementationVersionString(new File(fx.install, "common").getPath()).endsWith(".77"));
		String replies = fx.subjects(UpdateFixture.ADMIN);
		assertTrue(replies, replies.contains("[U1][OK]") && replies.contains("[G1][csv:CodeIK][OK]"));
		assertTrue(fx.body("[G1]").contains("LIGNE|IK2|Montagne"));
		assertTrue(fx.body("[U1]").contains("select 1;"));
		// An empty string means no mail at all went back to that address.
		assertEquals("", fx.subjects("intrus@localhost"));
		assertFalse(new File(fx.bal, "updates/X9").exists());
		// Successful processing is logged in bal/maj.csv and in the data server's MAIL_UPDATE.csv,
		// and the bal/tmp work area is left empty.
		assertTrue(UpdateFixture.read(new File(fx.bal, "maj.csv")).contains("U1;UPDATE"));
		assertTrue(UpdateFixture.read(new File(fx.ds, "data/MAIL_UPDATE.csv")).contains("U1"));
		assertEquals(0, files(new File(fx.bal, "tmp")).length);
	}

	/** Une partie manquante : rien n'est installe, le mail reste a traiter. */
	@Test
	public void missingPartKeepsMail() throws Exception {
		start("1");
		// Declared as part 1 of 2 with no second part sent, so the update cannot be assembled.
		fx.send(UpdateFixture.ADMIN, "Update [U2] Part [1] Of [2]",
				update("U2", "update.ini", "[operation1]\ntype=file\nfile=f.txt\nfolder=melmevan", "f.txt", "F"));
		StartMonitorUpdate.main(new String[] { "-run" });
		assertFalse(new File(fx.install, "melmevan/f.txt").exists());
		// The lone part waits in bal/tmp for a later pass, and no reply goes out while the update
		// is incomplete.
		assertEquals(1, files(new File(fx.bal, "tmp")).length);
		assertEquals("", fx.subjects(UpdateFixture.ADMIN));
	}

	/** Une operation en echec n'arrete pas les suivantes ; chaque reponse porte son identifiant. */
	@Test
	public void failedOperationRepliesEach() throws Exception {
		start("1");
		// The jar operation's command prints a line and exits with status 3, which is expected to
		// fail U3; U4, queued after it, must still install.
		fx.send(UpdateFixture.ADMIN, "Update [U3] Part [1] Of [1]", update("U3", "update.ini", "[operation1]\ntype=jar\ncmd=echo avant; exit 3"));
		fx.send(UpdateFixture.ADMIN, "Update [U4] Part [1] Of [1]",
				update("U4", "update.ini", "[operation1]\ntype=file\nfile=f.txt\nfolder=melmevan", "f.txt", "F"));
		StartMonitorUpdate.main(new String[] { "-run" });
		assertTrue(new File(fx.install, "melmevan/f.txt").isFile());
		String replies = fx.subjects(UpdateFixture.ADMIN);
		assertTrue(replies, replies.contains("[U3][Echec]") && replies.contains("[U4][OK]"));
		// Each reply is also kept as a file under bal/reply/UPDATE, named with _<id>_reponse.eml.
		String sent = String.join(",", files(new File(fx.bal, "reply/UPDATE")));
		assertTrue(sent, sent.contains("_U3_reponse.eml") && sent.contains("_U4_reponse.eml"));
		String body = fx.body("[U3]");
		// The failed reply body carries the command's own output plus a [MARK:U3] ECHEC line.
		assertTrue(body, body.contains("avant") && body.contains("[MARK:U3] ECHEC"));
	}

	/** Une mise a jour sans update.ini echoue seule : chaque emetteur de la passe a sa reponse. */
	@Test
	public void updateWithoutIniRepliesEach() throws Exception {
		start("1");
		// Three ways to fail in one pass: an operation naming a file absent from the zip, a list
		// that does not exist, and a two-part update whose parts hold no update.ini. Each must
		// still get its own [Echec] reply.
		fx.send(UpdateFixture.ADMIN, "Update [UA] Part [1] Of [1]", update("UA", "update.ini", "[operation1]\ntype=csv\nfile=absent.csv\nfolder=CODES"));
		fx.send(UpdateFixture.ADMIN, "Get [GA] Liste [csv:Inexistant]");
		fx.send(UpdateFixture.ADMIN, "Update [UB] Part [1] Of [2]", update("UB1", "f1.txt", "1"));
		fx.send(UpdateFixture.ADMIN, "Update [UB] Part [2] Of [2]", update("UB2", "f2.txt", "2"));
		StartMonitorUpdate.main(new String[] { "-run" });
		String replies = fx.subjects(UpdateFixture.ADMIN);
		assertTrue(replies, replies.contains("[UA][Echec]") && replies.contains("[GA][csv:Inexistant][Echec]") && replies.contains("[UB][Echec]"));
	}

	/**
	 * Starts a child JVM from the running Java home with the test class path. args follow the
	 * class path, so callers put -D options before the main class name. inheritIO sends the
	 * child's output to the test console, and dir becomes its working directory.
	 */
	private static Process java(File dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		return new ProcessBuilder(cmd).directory(dir).inheritIO().start();
	}

	/**
	 * Polls every 100 ms, at most sec*10 times, e.g. 60 s gives 600 checks; it returns whether f
	 * exists at the end, so a file that appears during the last sleep still counts.
	 */
	private static boolean waitFor(File f, int sec) throws InterruptedException {
		for (int i = 0; i < sec * 10 && !f.exists(); i++)
			Thread.sleep(100);
		return f.exists();
	}

	/**
	 * Lays out one package, L1, in folder: a zip whose file operation targets lecteur/bin, and a
	 * server.lst naming L1.
	 */
	private void distrib(File folder) throws Exception {
		UpdateFixture.zip(new File(folder, "L1.zip"), "update.ini", "[operation1]\ntype=file\nfile=l.txt\nfolder=lecteur/bin", "l.txt",
				"L");
		MailServer.write(new File(folder, "server.lst"), "L1");
	}

	/**
	 * -lecteur par le serveur de donnees, ecoutant en IPv4 seul : l'adresse ::1 de updater.ini echoue,
	 * celle de ipdistant.txt sert et remplace la premiere.
	 */
	@Test
	public void lecteurRetriesIpDistant() throws Exception {
		// The fixture is built directly because here the data server must run in its own JVM,
		// where it can be limited to IPv4.
		fx = new UpdateFixture(tmp, mail, "1");
		// Per the test's doc, updater.ini gets ::1, an address the IPv4-only server cannot answer.
		fx.ini("1", "::1");
		// The fallback address that the -lecteur pass is expected to retry with and then save.
		MailServer.write(new File(fx.install, "lecteur/ipdistant.txt"), "127.0.0.1");
		distrib(new File(fx.ds, "distrib"));
		// The working directory fx.ds is where the fixture wrote dataserver.ini; preferIPv4Stack
		// keeps the server off IPv6.
		Process p = java(fx.ds, "-Djava.net.preferIPv4Stack=true", DataServer.class.getName());
		try {
			// Up to 100 tries, 100 ms apart, for the port to accept a connection; if it never
			// does, the test still runs on and fails on the assertions below.
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("127.0.0.1", fx.dsPort)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			StartMonitorUpdate.main(new String[] { "-lecteur" });
		} finally {
			// Runs even if main throws, so no data server process outlives the test.
			p.destroy();
		}
		assertEquals("L", UpdateFixture.read(new File(fx.install, "lecteur/bin/l.txt")));
		assertEquals("L1", UpdateFixture.read(new File(fx.bal, "updates/lecteur/lastupdate.txt")).trim());
		// updater.ini is rewritten with the address that worked.
		assertTrue(UpdateFixture.read(new File(fx.bal, "updater.ini")).contains("adress=127.0.0.1"));
	}

	/** -lecteur local : les paquets du dossier de distribution du module. */
	@Test
	public void lecteurLocal() throws Exception {
		start("0");
		// With "0", the package is laid out in the bal's distrib folder instead of the data
		// server's.
		distrib(new File(fx.bal, "distrib"));
		StartMonitorUpdate.main(new String[] { "-lecteur" });
		assertEquals("L", UpdateFixture.read(new File(fx.install, "lecteur/bin/l.txt")));
	}

	/**
	 * -service : une mise a jour qui demande le redemarrage de melmevan est reportee ; le fichier de
	 * redemarrage est ecrit, le module ihm tue par son verrou, le programme principal arrete (QUIT).
	 */
	@Test
	public void serviceRestartKillsModules() throws Exception {
		start("1");
		fx.send(UpdateFixture.ADMIN, "Update [U5] Part [1] Of [1]", update("U5", "update.ini",
				"[update]\nrestart=MELMEVAN\n[operation1]\ntype=file\nfile=f.txt\nfolder=melmevan", "f.txt", "F"));
		// A long sleep process whose pid goes into ihm/ihm.lock; the service is expected to kill
		// it.
		Process ihm = new ProcessBuilder("sleep", "600").start();
		MailServer.write(new File(fx.install, "ihm/ihm.lock"), String.valueOf(ihm.pid()));
		// -service runs in a child JVM working in bal, with moduledir set to the fixture root; it
		// keeps running, so the test waits on files instead of on main returning.
		Process p = java(fx.bal, "-Dmoduledir=" + fx.root, StartMonitorUpdate.class.getName(), "-service");
		try {
			// quit.txt under the data server's data folder carries the QUIT to the main program;
			// the wait lasts up to 60 s.
			assertTrue(waitFor(new File(fx.ds, "data/quit.txt"), 60));
			assertTrue(ihm.waitFor(10, TimeUnit.SECONDS));
			assertEquals("MELMEVAN", UpdateFixture.read(new File(fx.bal, "update.restart")).trim());
			assertTrue(new File(fx.bal, "noRestart").exists());
			assertFalse(new File(fx.install, "melmevan/f.txt").exists());
			// The service itself stays up after scheduling the restart; destroyForcibly in finally
			// ends both it and the sleep process.
			assertTrue(p.isAlive());
		} finally {
			p.destroyForcibly();
			ihm.destroyForcibly();
		}
	}

	/** Une reponse du dialogue arrivee avant l'attente n'est rendue qu'une fois : l'attente suivante attend la prochaine. */
	@Test(timeout = 10000)
	public void earlyCallbackIsConsumed() throws Exception {
		StartMonitorUpdate.UpdaterUITask task = new StartMonitorUpdate.UpdaterUITask(true);
		// An event sent before anyone waits must not be lost: the first waitEvent returns it at
		// once.
		task.notifyEvent(StartMonitorUpdate.CALLBACK_UI.REFRESH);
		assertEquals(StartMonitorUpdate.CALLBACK_UI.REFRESH, task.waitEvent());
		StartMonitorUpdate.CALLBACK_UI[] got = new StartMonitorUpdate.CALLBACK_UI[1];
		// The second wait, on another thread, must block and then return APPLIQUER rather than the
		// already consumed REFRESH. The 300 ms sleep lets it start waiting first, and the test
		// timeout catches a wait that never ends.
		Thread t = new Thread(() -> got[0] = task.waitEvent());
		t.start();
		Thread.sleep(300);
		task.notifyEvent(StartMonitorUpdate.CALLBACK_UI.APPLIQUER);
		t.join(5000);
		assertEquals(StartMonitorUpdate.CALLBACK_UI.APPLIQUER, got[0]);
	}
}
