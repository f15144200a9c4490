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
import melmevan.lecteur.ui.constante.ILecteurUIConstante.LECTEUR_EVENT;
import melmevan.structure.SectionClient;
import melmevan.ui.log.INotificationMessage;
import melmevan.ui.log.LogListenerUI;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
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
 * run/ and driven by DisplayDriver (menus of the tray icon, windows); the test reads what the
 * driver saw. The headless service is driven from here through UIServiceClient.
 */
public class DisplaysTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final File STUBS = new File("stubs").getAbsoluteFile();
	final List<Process> processes = new ArrayList<Process>();
	int port, service;

	static void needsDisplay() {
		Assume.assumeTrue("no X display", System.getenv("DISPLAY") != null);
	}

	@After
	public void stop() {
		for (Process p : processes)
			p.destroyForcibly();
	}

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** run/'s settings, with the reader port, the service port of desktop.ini and [UI] systray. */
	File install(String name, boolean systray) throws IOException {
		File d = tmp.newFolder(name);
		for (String sub : new String[] { "config", "message" }) {
			new File(d, sub).mkdir();
			for (File f : new File("run", sub).listFiles())
				Files.copy(f.toPath(), new File(new File(d, sub), f.getName()).toPath());
		}
		port = freePort();
		service = freePort();
		Path ini = new File(d, "config/modSSV.ini").toPath();
		Files.writeString(ini, Files.readString(ini, StandardCharsets.ISO_8859_1).replace("../stubs", STUBS.getPath())
				.replace("port=9870", "port=" + port).replace("systray=false", "systray=" + systray), StandardCharsets.ISO_8859_1);
		Files.writeString(new File(d, "desktop.ini").toPath(),
				"[server]\nport=" + service + "\n\n[client]\nadress=localhost\nport=" + service + "\n");
		Files.writeString(new File(d, "desktop.properties").toPath(), "icon.remove.delay=500\n");
		return d;
	}

	Process java(File d, String out, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(d).redirectErrorStream(true).redirectOutput(new File(d, out));
		pb.environment().put("PATH", STUBS + "/bin:" + System.getenv("PATH"));
		Process p = pb.start();
		processes.add(p);
		return p;
	}

	/** What the driver saw ("@ " lines). */
	static List<String> seen(File f) throws IOException {
		List<String> l = new ArrayList<String>();
		if (f.exists())
			for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (s.startsWith("@ "))
					l.add(s.substring(2));
		return l;
	}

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
				return false;
			}
		});
	}

	static String line(File f, String prefix) throws IOException {
		for (String s : seen(f))
			if (s.startsWith(prefix))
				return s.substring(prefix.length());
		return null;
	}

	static void ends(Process p) throws InterruptedException {
		assertTrue("processus toujours là", p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	/** A request to the reader port, as the reader commands reach the display (DisplayDriver.Requetes). */
	List<String> send(String segment) throws Exception {
		SectionClient c = new SectionClient(InetAddress.getLoopbackAddress(), port, 30000, "lecteur");
		c.setNoLife(true);
		List<String> r = new ArrayList<String>();
		for (ByteArray b : new CommunicationHelper().get(c, new LogString(segment)))
			r.add(b.convertToString());
		return r;
	}

	@Test
	public void j1_trayMenuAndReaderDialog() throws Exception {
		needsDisplay();
		File d = install("tray", true);
		Process p = java(d, "out.txt", DisplayDriver.class.getName(), "tray");
		ends(p);
		File out = new File(d, "out.txt");
		assertEquals("ThreadDisplay", line(out, "PRET "));
		assertEquals("Service Galss [Démarrer, Arrêter, Recharger Galss.ini, Affichage de la Configuration Galss...], "
				+ "Serveur [Démarrer le Serveur(-), Arrêter le Serveur, Recharger la configuration, Affichage de la Configuration...], "
				+ "Affichage des Logs..., A propos..., Quitter", line(out, "MENU "));
		assertTrue(line(out, "GALSS "), line(out, "GALSS ").startsWith("CONFIG(1) PROTOCOLE0(2) CANAL1(5)"));
		assertEquals(Arrays.asList("SERVEUR false Démarrer le Serveur, Arrêter le Serveur(-), Recharger la configuration, Affichage de la Configuration...",
				"SERVEUR true Démarrer le Serveur(-), Arrêter le Serveur, Recharger la configuration, Affichage de la Configuration..."),
				seen(out).subList(3, 5));
		assertTrue(line(out, "MODSSV "), line(out, "MODSSV ").contains("lecteurCarte(2)"));
		assertEquals("true", line(out, "LOGS "));
		assertTrue(line(out, "APROPOS ").startsWith("Version:"));
		assertEquals("2 1234", line(out, "LECTEUR "));
		assertEquals("1", line(out, "SITUATION "));
		assertTrue(seen(out).contains("FIN"));
		List<String> galss = Files.readAllLines(new File(d, "galsrv.log").toPath());
		assertEquals(4, galss.size());
		assertTrue(galss.get(0), galss.get(0).endsWith("/start /i1 /t1"));
		assertTrue(galss.get(3), galss.get(3).endsWith("/stop /i2 /t1"));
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
		File d = install("service", false);
		File out = new File(d, "out.txt");
		Process p = java(d, "out.txt", DisplayDriver.class.getName(), "service");
		awaitLine(out, "PRET LecteurNoDisplay");
		Recu recu = new Recu();
		UIServiceClient c = new UIServiceClient("lecteur", new ConnectionServiceClient(service, null, "service"), recu, null);
		c.createTask();
		await("état", () -> c.getServStatus() == SERVER_STATUS.SERV_OPEN);
		c.sendCmd(LECTEUR_EVENT.START_GALSS);
		c.sendCmd(LECTEUR_EVENT.STOP_GALSS);
		assertEquals(2, Files.readAllLines(new File(d, "galsrv.log").toPath()).stream().filter(s -> s.contains("/start")).count());
		assertEquals("VERSION", c.sendCmd(new String[] { "APROPOS" }).get(0).convertToString().split("\\|")[0]);
		LogListenerUI logs = new LogListenerUI(recu);
		logs.receveSegment(c.sendCmdShowLog());
		assertTrue(logs.getLines().stream().anyMatch(li -> li.getLibelle().startsWith("Signal stop_galss")));
		// balloons and boxes of the reader commands
		assertEquals(Arrays.asList(), send("BULLE|Lecture Carte PS en cours"));
		await("bulle", () -> recu.l.contains("INFOBULLE Lecture Carte PS en cours"));
		c.sendCmdNotify(false);
		send("BULLE|Sans notification");
		assertEquals(Arrays.asList("LECTEUR|0|"), send("LECTEUR|Lecture Carte PS "));
		send("BOITE|Carte retirée");
		await("boîte", () -> recu.l.contains("BOITE Info Carte retirée"));
		assertEquals(Arrays.asList("INFOBULLE Lecture Carte PS en cours", "BOITE Lecture Carte PS  getLecteur ", "BOITE Info Carte retirée"), recu.l);
		try {
			c.sendCmd(new String[] { "INCONNUE" });
			fail();
		} catch (ExceptionMelmevan e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Commande Inconnue:\"INCONNUE\""));
		}
		c.sendCmd(LECTEUR_EVENT.QUIT);
		ends(p);
		await("fermeture", c::serverClosed);
		c.exitTask();
		String log = Files.readString(new File(d, "log/serv_service.log").toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(log, log.contains("Signal start_galss") && log.contains("Signal quit"));

		// REDEMARRER reloads the server, then the service stops
		p = java(d, "out2.txt", DisplayDriver.class.getName(), "service");
		File out2 = new File(d, "out2.txt");
		awaitLine(out2, "PRET LecteurNoDisplay");
		new UIServiceClient("lecteur", new ConnectionServiceClient(service, null, "service"), recu, null).sendCmd(LECTEUR_EVENT.REDEMARRER);
		ends(p);
		assertEquals(Arrays.asList("PRET LecteurNoDisplay", "RESTART", "FIN"), seen(out2));
	}

	@Test
	public void j4_desktopClientsOfTheService() throws Exception {
		needsDisplay();
		File d = install("client", false);
		File out = new File(d, "out.txt"), robot = new File(d, "robot.txt");
		Process s = java(d, "out.txt", DisplayDriver.class.getName(), "service");
		awaitLine(out, "PRET LecteurNoDisplay");
		// a client left alone, and one driven through its menus
		Process alone = java(d, "alone.txt", "-Ddesktop_user=seul", LecteurClientDisplay.class.getName());
		Process c = java(d, "robot.txt", "-Ddesktop_user=robot", "-DfixTray=2", DisplayDriver.class.getName(), "client");
		awaitLine(robot, "ATTENTE BULLE");
		send("BULLE|Lecture Carte PS en cours");
		ends(c);
		ends(s);
		ends(alone);
		assertEquals(Arrays.asList("MENU Service Galss [Démarrer, Arrêter, Recharger Galss.ini, Affichage de la Configuration Galss...], "
				+ "Messages [Afficher les notifications, Affichage des Logs...], A propos..., Quitter", "LOGS true"),
				seen(robot).subList(0, 2));
		assertTrue(line(robot, "APROPOS ").startsWith("Version:"));
		assertEquals("Lecture Carte PS en cours", line(robot, "BULLE "));
		assertEquals("false", line(robot, "NOTIFY "));
		String log = Files.readString(new File(d, "log/serv_service.log").toPath(), StandardCharsets.ISO_8859_1);
		for (String l : new String[] { "Session de seul", "Session de robot", "Signal start_galss de robot", "Signal reload_galss de robot",
				"Signal quit de robot" })
			assertTrue(l, log.contains(l));
		assertTrue(new File(d, "log/users/robot/desktop.log").exists());
		assertTrue(Files.readString(robot.toPath(), StandardCharsets.ISO_8859_1).contains(" : 2 essai(s)"));
	}

	@Test
	public void j5_swtClientWaitsForTheTray() throws Exception {
		needsDisplay();
		File d = tmp.newFolder("swt");
		Process p = java(d, "out.txt", DisplayDriver.class.getName(), "swt");
		ends(p);
		assertEquals(Arrays.asList("MENU Quitter", "FIN"), seen(new File(d, "out.txt")));
		File[] probes = d.listFiles((dir, n) -> n.matches("\\d{14}\\.txt"));
		assertTrue(probes.length > 0);
		assertEquals(Arrays.asList("tray=true", "window=true"), Files.readAllLines(probes[probes.length - 1].toPath()));
	}

	@Test
	public void logLinesOfTheServiceReadBack() {
		LogListenerUI l = new LogListenerUI(null);
		LogInfo li = new LogInfo(null, 0x2a, "a|b\nc", LogInfo.Nature.ERROR, LogInfo.TypeError.SSV, "ici");
		l.receveSegment(new ArrayList<ByteArray>(Arrays.asList(new ByteArray(li.writeMessage()), new ByteArray("illisible"))));
		assertEquals(1, l.getLines().size());
		LogInfo r = l.getLines().get(0);
		assertEquals(li.writeMessage(), r.writeMessage());
		assertEquals("a|b\nc", r.getLibelle());
	}
}
