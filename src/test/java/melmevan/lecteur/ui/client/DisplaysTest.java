/*
 * Starts the reader server and its display clients as separate JVMs in temporary installation
 * folders, then checks what they printed, logged and answered. install picks the two ports that
 * java, core and send read back through the fields port and service, so each test calls it before
 * starting anything. The display field, once set by the SWT test, is passed on to every later JVM.
 * Every started process is kept in processes so stop can kill any left over. Results come back as
 * "@ "-prefixed lines in the output files, read by seen and line, and await polls for them for
 * about a minute.
 */
package melmevan.lecteur.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.core.launch.listener.ConnectionServiceClient;
import melmevan.core.launch.listener.NotificationQueue;
import melmevan.core.launch.listener.UIServiceClient;
import melmevan.core.launch.service.IServiceConstante.SERVER_STATUS;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.CoreTest;
import melmevan.lecteur.ui.constante.ILecteurUIConstante.LECTEUR_EVENT;
import melmevan.structure.SectionClient;
import melmevan.ui.log.INotificationMessage;
import melmevan.ui.log.LogListenerUI;
import melmevan.util.ByteArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reader server's displays and the desktop clients, each in its own JVM started in a copy of
 * run/: the reader server Core (the launcher's lecteur module), which creates its display from
 * [UI] systray, and the clients; DisplayDriver runs the tray server and the clients and drives them
 * (menus of the tray icon, windows); the test reads what the driver saw. The headless service is
 * driven from here through UIServiceClient.
 */
public class DisplaysTest {

	/**
	 * One temporary root is shared by all tests of the class, so each test creates its folder
	 * under a different name ("tray", "service", "client", "swt").
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The path is made absolute because the child JVMs run in another working directory; its bin
	 * subfolder goes first on their PATH.
	 */
	static final File STUBS = new File("stubs").getAbsoluteFile();
	/**
	 * Holds every child started by a test, including the X server and tray host of the SWT test,
	 * so that all of them are destroyed after the test.
	 */
	final List<Process> processes = new ArrayList<Process>();
	/**
	 * port is the reader port, passed to children as -Dlecteur.port and used by send; service is
	 * the port written into desktop.ini. install sets both.
	 */
	int port, service;
	/**
	 * Null unless the SWT test started its own X server; while null, the children inherit the
	 * test's own DISPLAY.
	 */
	String display;

	/**
	 * Assume skips the test instead of failing it when no X display is set.
	 */
	static void needsDisplay() {
		Assume.assumeTrue("no X display", System.getenv("DISPLAY") != null);
	}

	@After
	public void stop() {
		// The list also holds processes that have already exited.
		for (Process p : processes)
			p.destroyForcibly();
	}

	/** The reader server's settings (CoreTest.install), with [UI] systray and the service port of desktop.ini. */
	File install(String name, boolean systray) throws IOException {
		// Both ports are chosen before any file is written, because the ini files and the JVM
		// arguments all embed them.
		port = CoreTest.freePort();
		service = CoreTest.freePort();
		File d = CoreTest.install(tmp.newFolder(name), port, "libssvstub.so");
		Path ini = new File(d, "config/modSSV.ini").toPath();
		// Only the exact text "systray=false" is replaced, so modSSV.ini must hold the setting in
		// that form. The file is read and written as ISO-8859-1 so its non-ASCII bytes come back
		// unchanged.
		Files.writeString(ini, Files.readString(ini, StandardCharsets.ISO_8859_1).replace("systray=false", "systray=" + systray),
				StandardCharsets.ISO_8859_1);
		// The service listens on the same port that the clients are told to connect to.
		Files.writeString(new File(d, "desktop.ini").toPath(),
				"[server]\nport=" + service + "\n\n[client]\nadress=localhost\nport=" + service + "\n");
		Files.writeString(new File(d, "desktop.properties").toPath(), "icon.remove.delay=500\n");
		return d;
	}

	/** A JVM in d with the Windows programs' stand-ins on its PATH, as the modules of modules.ini. */
	Process java(File d, String out, String... args) throws IOException {
		// Each child uses the test's own java executable and classpath. The extra args come after
		// -Dlecteur.port, so they can add more -D options but must end with the main class and its
		// arguments.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens=java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), "-Dlecteur.port=" + port));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output and both go to the file out in d, which
		// seen reads later.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(d).redirectErrorStream(true).redirectOutput(new File(d, out));
		// Prepending STUBS/bin means the programs in that folder are found before any others of
		// the same name.
		pb.environment().put("PATH", STUBS + "/bin:" + System.getenv("PATH"));
		if (display != null)
			pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		// The process is registered before returning, so stop still destroys it if a later
		// assertion fails.
		processes.add(p);
		return p;
	}

	/** The headless reader server, its ports open. */
	Process core(File d, String out) throws Exception {
		Process p = java(d, out, Core.class.getName());
		// core returns only once both ports are open, so callers can connect straight away.
		CoreTest.awaitPort(port, true);
		CoreTest.awaitPort(service, true);
		return p;
	}

	/** What the driver saw ("@ " lines). */
	static List<String> seen(File f) throws IOException {
		List<String> l = new ArrayList<String>();
		// A missing file gives an empty list, so polling can start before the child has created
		// its output.
		if (f.exists())
			for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (s.startsWith("@ "))
					l.add(s.substring(2));
		return l;
	}

	/**
	 * Polls up to 600 times, 100 ms apart (about 60 s), then fails with the given description.
	 */
	static void await(String what, BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (c.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("attendu : " + what);
	}

	static void awaitLine(File f, String line) throws InterruptedException {
		await(line, () -> {
			try {
				return seen(f).contains(line);
			} catch (IOException e) {
				// A read error counts as not yet seen, for example while the child is still
				// writing the file.
				return false;
			}
		});
	}

	/**
	 * Returns the rest of the first seen line with that prefix, or null if there is none. For
	 * example, the prefix "PRET " on "PRET ThreadDisplay" gives "ThreadDisplay".
	 */
	static String line(File f, String prefix) throws IOException {
		for (String s : seen(f))
			if (s.startsWith(prefix))
				return s.substring(prefix.length());
		return null;
	}

	static void ends(Process p) throws InterruptedException {
		// Waits up to 60 s for the process to end, then requires exit code 0.
		assertTrue("processus toujours là", p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	/** A request to the reader port, as the reader commands reach the display (DisplayDriver.Requetes). */
	List<String> send(String segment) throws Exception {
		// Connects to the reader port on loopback with a 30000 timeout, the way the reader
		// commands reach the display.
		SectionClient c = new SectionClient(InetAddress.getLoopbackAddress(), port, 30000, "lecteur");
		c.setNoLife(true);
		List<String> r = new ArrayList<String>();
		// Each segment of the answer becomes one string; for example, "LISLEC" yields ["NBLEC|2"]
		// in the headless test.
		for (ByteArray b : new CommunicationHelper().get(c, new LogString(segment)))
			r.add(b.convertToString());
		return r;
	}

	@Test
	public void j1_trayMenuAndReaderDialog() throws Exception {
		needsDisplay();
		File d = install("tray", true);
		// In tray mode the driver runs the server and the clients itself and exits, so everything
		// is checked afterwards from out.txt.
		Process p = java(d, "out.txt", DisplayDriver.class.getName(), "tray");
		ends(p);
		File out = new File(d, "out.txt");
		assertEquals("ThreadDisplay", line(out, "PRET "));
		assertEquals("Service Galss [Démarrer, Arrêter, Recharger Galss.ini, Affichage de la Configuration Galss...], "
				+ "Serveur [Démarrer le Serveur(-), Arrêter le Serveur, Recharger la configuration, Affichage de la Configuration...], "
				+ "Affichage des Logs..., A propos..., Quitter", line(out, "MENU "));
		assertTrue(line(out, "GALSS "), line(out, "GALSS ").startsWith("CONFIG(1) PROTOCOLE0(2) CANAL1(5)"));
		// These checks assume the driver prints exactly three "@ " lines (PRET, MENU, GALSS)
		// before these two. The "(-)" mark moves from "Arrêter le Serveur" to "Démarrer le
		// Serveur" between the two lines.
		assertEquals(Arrays.asList("SERVEUR Démarrer le Serveur, Arrêter le Serveur(-), Recharger la configuration, Affichage de la Configuration...",
				"SERVEUR Démarrer le Serveur(-), Arrêter le Serveur, Recharger la configuration, Affichage de la Configuration..."),
				seen(out).subList(3, 5));
		assertTrue(line(out, "MODSSV "), line(out, "MODSSV ").contains("lecteurCarte(2)"));
		assertEquals("true", line(out, "LOGS "));
		assertTrue(line(out, "APROPOS ").startsWith("Version:"));
		// LECPS|0: reader 1 and its code chosen, then the second situation of the card
		String lecps = line(out, "LECPS ");
		assertTrue(lecps, lecps.startsWith("[IDPS|00|8|810001234567|") && lecps.contains("SITPS|02|") && !lecps.contains("SITPS|01|"));
		assertTrue(seen(out).contains("FIN"));
		// galsrv.log is written by the galsrv program found on PATH, one line per call, so four
		// lines means four calls.
		List<String> galss = Files.readAllLines(new File(d, "galsrv.log").toPath());
		assertEquals(4, galss.size());
		// the server runs each galsrv without waiting, so the lines may come in any order
		assertTrue(galss.toString(), galss.stream().anyMatch(l -> l.endsWith("/start /i1 /t1")));
		assertTrue(galss.toString(), galss.stream().anyMatch(l -> l.endsWith("/stop /i2 /t1")));
	}

	/** What a desktop client of the headless service received. */
	static class Recu implements UIServiceClient.IUpdateStatus, INotificationMessage {
		final List<String> l = new CopyOnWriteArrayList<String>();

		public void updateStatus() {
		}

		public void displayNotification(NotificationQueue.NotificationMess mess) {
			l.add(mess.getType() + " " + mess.getMessage());
		}

		public void setMessageBox(String message, String title, int style) {
			l.add("BOITE " + title + " " + message);
		}

		public void setMessageBoxError(String message) {
			l.add("ERREUR " + message);
		}

		public void setMessageBoxInfo(String message) {
		}
	}

	@Test
	public void j3_headlessServiceAnswersItsClients() throws Exception {
		// With systray false no display is needed, so this test runs without needsDisplay.
		File d = install("service", false);
		Process p = core(d, "out.txt");
		Recu recu = new Recu();
		UIServiceClient c = new UIServiceClient("lecteur", new ConnectionServiceClient(service, null, "service"), recu, null);
		c.createTask();
		// createTask starts the client; commands are sent only once the status has reached
		// SERV_OPEN.
		await("état", () -> c.getServStatus() == SERVER_STATUS.SERV_OPEN);
		c.sendCmd(LECTEUR_EVENT.START_GALSS);
		c.sendCmd(LECTEUR_EVENT.STOP_GALSS);
		assertEquals(2, Files.readAllLines(new File(d, "galsrv.log").toPath()).stream().filter(s -> s.contains("/start")).count());
		// The APROPOS answer's first "|"-separated field must be "VERSION".
		assertEquals("VERSION", c.sendCmd(new String[] { "APROPOS" }).get(0).convertToString().split("\\|")[0]);
		LogListenerUI logs = new LogListenerUI(recu);
		// The log segment fetched from the service is parsed by LogListenerUI into lines whose
		// labels can be searched.
		logs.receveSegment(c.sendCmdShowLog());
		assertTrue(logs.getLines().stream().anyMatch(li -> li.getLibelle().startsWith("Signal stop_galss")));
		// balloons and boxes of the reader commands
		assertEquals(Arrays.asList("NBLEC|2"), send("LISLEC"));
		// A reader command sent to the reader port makes the service push a balloon to this
		// client.
		await("bulle", () -> recu.l.contains("INFOBULLE Nombre de Lecteur"));
		c.sendCmdNotify(false);
		send("LECPS|0");
		// After sendCmdNotify(false), the answer to LECPS|0 must reach the client as a box, so the
		// list holds exactly the balloon and then the box.
		await("boîte", () -> recu.l.size() > 1);
		assertEquals(Arrays.asList("INFOBULLE Nombre de Lecteur", "BOITE Lecture Carte PS  getLecteur "), recu.l);
		try {
			// An unknown command comes back as an ExceptionMelmevan whose message quotes the
			// command.
			c.sendCmd(new String[] { "INCONNUE" });
			fail();
		} catch (ExceptionMelmevan e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Commande Inconnue:\"INCONNUE\""));
		}
		// QUIT must end the server with exit code 0. The client must then see the server close
		// before exitTask stops it.
		c.sendCmd(LECTEUR_EVENT.QUIT);
		ends(p);
		await("fermeture", c::serverClosed);
		c.exitTask();
		String log = Files.readString(new File(d, "log/serv_service.log").toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(log, log.contains("Signal start_galss") && log.contains("Signal quit"));

		// REDEMARRER reloads the server, then the service stops
		p = core(d, "out2.txt");
		// A new client that never calls createTask sends REDEMARRER directly.
		new UIServiceClient("lecteur", new ConnectionServiceClient(service, null, "service"), recu, null).sendCmd(LECTEUR_EVENT.REDEMARRER);
		ends(p);
		log = Files.readString(new File(d, "log/melmevan.log").toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(log, log.contains(Core.RECHARGEMENT_DU_FICHIER_INI));
	}

	@Test
	public void j4_desktopClientsOfTheService() throws Exception {
		needsDisplay();
		File d = install("client", false);
		File robot = new File(d, "robot.txt");
		// Three JVMs run at once: a lone client (LecteurClientDisplay) and a client driven through
		// its menus by DisplayDriver. desktop_user names each session in the service log ("Session
		// de seul", "Session de robot").
		Process s = core(d, "out.txt");
		// a client left alone, and one driven through its menus
		Process alone = java(d, "alone.txt", "-Ddesktop_user=seul", LecteurClientDisplay.class.getName());
		Process c = java(d, "robot.txt", "-Ddesktop_user=robot", "-DfixTray=2", DisplayDriver.class.getName(), "client");
		// LISLEC is sent only after the driver reports that it is waiting, so the balloon arrives
		// while it waits.
		awaitLine(robot, "ATTENTE BULLE");
		send("LISLEC");
		// The driven client, the server and the lone client must each exit with code 0 within the
		// timeout.
		ends(c);
		ends(s);
		ends(alone);
		assertEquals(Arrays.asList("MENU Service Galss [Démarrer, Arrêter, Recharger Galss.ini, Affichage de la Configuration Galss...], "
				+ "Messages [Afficher les notifications, Affichage des Logs...], A propos..., Quitter", "LOGS true"),
				seen(robot).subList(0, 2));
		assertTrue(line(robot, "APROPOS ").startsWith("Version:"));
		assertEquals("Nombre de Lecteur", line(robot, "BULLE "));
		assertEquals("false", line(robot, "NOTIFY "));
		String log = Files.readString(new File(d, "log/serv_service.log").toPath(), StandardCharsets.ISO_8859_1);
		for (String l : new String[] { "Session de seul", "Session de robot", "Signal start_galss de robot", "Signal stop_galss de robot",
				"Signal reload_galss de robot", "Signal quit de robot" })
			assertTrue(l, log.contains(l));
		assertTrue(new File(d, "log/users/robot/desktop.log").exists());
		assertTrue(Files.readString(robot.toPath(), StandardCharsets.ISO_8859_1).contains(" : 2 essai(s)"));
	}

	/** The SWT client on a display of its own, whose tray host (trayer) starts after it. */
	@Test
	public void j5_swtClientWaitsForTheTray() throws Exception {
		needsDisplay();
		// With -displayfd 1, Xvfb writes its display number on standard output once it is ready,
		// so reading that line both waits for the server and gives the number.
		Process x = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "800x600x24").start();
		processes.add(x);
		// Setting display here makes java() pass the new display to the driver.
		display = ":" + new BufferedReader(new InputStreamReader(x.getInputStream())).readLine();
		File d = tmp.newFolder("swt");
		Process p = java(d, "out.txt", DisplayDriver.class.getName(), "swt");
		// The tray host is started only after a probe has reported no tray, so the client is known
		// to have started without one.
		await("sonde sans zone de notification", () -> probes(d).contains("tray=false"));
		ProcessBuilder trayer = new ProcessBuilder("trayer", "--edge", "top", "--align", "right", "--SetDockType", "true");
		trayer.environment().put("DISPLAY", display);
		processes.add(trayer.start());
		ends(p);
		assertEquals(Arrays.asList("MENU Quitter", "FIN"), seen(new File(d, "out.txt")));
		// The final probes must show both the tray and the window available.
		assertTrue(probes(d).endsWith("tray=true\nwindow=true\n"));
	}

	/** The probe files of the SWT client, in their order. */
	static String probes(File d) {
		StringBuilder sb = new StringBuilder();
		// All probe names have fourteen digits, so sorting by name orders them by their numbers.
		File[] probes = d.listFiles((dir, n) -> n.matches("\\d{14}\\.txt"));
		Arrays.sort(probes);
		for (File f : probes)
			try {
				sb.append(Files.readString(f.toPath()));
			} catch (IOException e) {
				// Wrapped unchecked because probes is called inside a BooleanSupplier, which
				// cannot throw IOException.
				throw new AssertionError(e);
			}
		return sb.toString();
	}

	@Test
	public void logLinesOfTheServiceReadBack() {
		// A log line whose label holds "|" and a newline must survive writeMessage and parsing
		// unchanged. The unreadable second segment is dropped, which leaves exactly one line.
		LogListenerUI l = new LogListenerUI(null);
		LogInfo li = new LogInfo(null, 0x2a, "a|b\nc", LogInfo.Nature.ERROR, LogInfo.TypeError.SSV, "ici");
		l.receveSegment(new ArrayList<ByteArray>(Arrays.asList(new ByteArray(li.writeMessage()), new ByteArray("illisible"))));
		assertEquals(1, l.getLines().size());
		LogInfo r = l.getLines().get(0);
		assertEquals(li.writeMessage(), r.writeMessage());
		assertEquals("a|b\nc", r.getLibelle());
	}
}
