/*
 * Tests the diagnostic client end to end against a reader server started in a separate JVM. start
 * installs a copy of run/ on a free port with the stub reader library, rewrites the port in three
 * config files and adds cert diagnostic settings. It then prepares the test mail session, launches
 * LaunchModules "lecteur" and waits on its port. The UI test runs ClientTest in this process and
 * drives its windows with quand timers. The batch tests run ClientTest in a child JVM whose
 * working folder is the copy, then check result files, trace folders and mails. stop kills the
 * server with its descendants.
 */
package melmevan.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirilio.melmevan.mail.MailServer;

import melmevan.core.launch.LaunchModules;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.serveur.CoreTest;
import melmevan.widget.Robot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * L'outil de diagnostic avec les réglages livrés (run/config, run/mailSession) dans une copie de
 * run/, contre le serveur lecteur (module lecteur du lanceur, sur la bibliothèque de remplacement
 * du lecteur) ; la fenêtre dans ce processus, les batchs lancés comme le module diagnostic
 * (dossier courant : la copie de run/), les rapports envoyés au serveur de mail de test.
 */
public class DiagnosticClientTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	@ClassRule
	public static MailServer mail = new MailServer();

	static File run;
	static Process server;

	@BeforeClass
	public static void start() throws Exception {
		LogManager.setLogFolder(tmp.newFolder("log").getPath());
		int port = CoreTest.freePort();
		run = CoreTest.install(tmp.newFolder("run"), port, "libssvstub.so");
		for (String f : new String[] { "client.ini", "client-lecteurs.ini", "diagnostic.properties" }) {
			Path p = new File(run, "config/" + f).toPath();
			// Files are read and written as ISO-8859-1. Only diagnostic.properties gets the cert
			// block: commands LISLEC and CHECKCERT, notify on error, and RECLEC as the error
			// action.
			Files.writeString(p, Files.readString(p, StandardCharsets.ISO_8859_1).replace("port=9870", "port=" + port)
					+ (f.startsWith("diag") ? "diagnostic.cert.cmd=LISLEC,CHECKCERT\ndiagnostic.cert.notify=error\n"
							+ "diagnostic.cert.actions.error=RECLEC\n" : ""), StandardCharsets.ISO_8859_1);
		}
		mail.session(run, "diagnostic", false);
		server = CoreTest.java(run, "-DmonitorUpdate=0", LaunchModules.class.getName(), "lecteur");
		CoreTest.awaitPort(port, true);
	}

	@AfterClass
	public static void stop() {
		// Destroying a process does not kill its children, so descendants go first.
		server.descendants().forEach(ProcessHandle::destroyForcibly);
		server.destroyForcibly();
	}

	/** Le module diagnostic en batch dans la copie de run/. */
	static void batch(String... args) throws Exception {
		// Same JDK and class path as the test, with ClientTest as the main class.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ClientTest.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Output and errors are merged into out.txt, which becomes the failure message on a
		// non-zero exit.
		Process p = new ProcessBuilder(cmd).directory(run).redirectErrorStream(true).redirectOutput(new File(run, "out.txt")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(Files.readString(new File(run, "out.txt").toPath(), StandardCharsets.ISO_8859_1), 0, p.exitValue());
	}

	/** Le dossier de trace le plus récent de ce nom. */
	static File trace(String name) {
		File last = null;
		for (File f : new File(run, "trace").listFiles())
			if (f.getName().startsWith(name + "_") && (last == null || f.getName().compareTo(last.getName()) > 0))
				last = f;
		return last;
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath(), StandardCharsets.ISO_8859_1);
	}

	static MimeMessage mailRecu(String sujet) throws Exception {
		// Waits for at least one mail in total, then picks a received mail by exact subject; an
		// earlier test's mail can satisfy the wait.
		assertTrue(mail.greenMail.waitForIncomingEmail(10000, 1));
		for (MimeMessage m : mail.greenMail.getReceivedMessages())
			if (m.getSubject().equals(sujet))
				return m;
		throw new AssertionError(sujet);
	}

	static MenuItem item(Shell s, String menu, String texte) {
		// Only the menu bar's top-level item whose text equals menu is searched. If its submenu
		// has no match the result is null, not an AssertionError.
		for (Menu m : new Menu[] { s.getMenuBar() })
			for (MenuItem i : m.getItems())
				if (i.getText().equals(menu))
					return find(i.getMenu(), texte);
		throw new AssertionError(menu);
	}

	/**
	 * Depth-first prefix match: an item is tested before its cascade menu is searched.
	 */
	static MenuItem find(Menu m, String texte) {
		for (MenuItem i : m.getItems()) {
			if (i.getText().startsWith(texte))
				return i;
			if (i.getMenu() != null && find(i.getMenu(), texte) != null)
				return find(i.getMenu(), texte);
		}
		return null;
	}

	static void clic(MenuItem i) {
		i.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> onglets(Shell s) {
		List<String> l = new ArrayList<String>();
		for (TabItem t : Robot.trouver(s, TabFolder.class).get(0).getItems())
			l.add(t.getText());
		return l;
	}

	/**
	 * First failure from any quand action; shared by all quand calls and never reset here.
	 */
	static Throwable erreur;

	/** Dès que la fenêtre de ce titre est ouverte, l'action sur elle ; une erreur la ferme et est rendue par le test. */
	static void quand(String titre, Consumer<Shell> action) {
		Display d = Display.getDefault();
		d.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell s = fenetre(titre);
				if (s == null) {
					d.timerExec(100, this);
					return;
				}
				try {
					action.accept(s);
				} catch (Throwable t) {
					erreur = erreur == null ? t : erreur;
					s.close();
				}
			}
		});
	}

	static Shell fenetre(String titre) {
		for (Shell s : Display.getDefault().getShells())
			if (!s.isDisposed() && s.isVisible() && titre.equals(s.getText()))
				return s;
		return null;
	}

	/** Ferme au clavier (Echap, chaque seconde jusqu'à fini) la boîte de message native qui va s'ouvrir. */
	static void echapJusqua(boolean[] fini) {
		Display d = Display.getDefault();
		d.timerExec(1500, new Runnable() {
			@Override
			public void run() {
				if (fini[0])
					return;
				Event e = new Event();
				e.type = SWT.KeyDown;
				e.keyCode = SWT.ESC;
				d.post(e);
				e.type = SWT.KeyUp;
				d.post(e);
				d.timerExec(1000, this);
			}
		});
	}

	/** Jobs 1 et 2 : choix de la configuration, puis les menus de la fenêtre (dans le thread de l'affichage). */
	@Test
	public void j1j2_choixDeLaConfigurationPuisFenetre() throws Throwable {
		// Relative config, trace and result paths become absolute under the copy, because the UI
		// client runs with the test's own working folder. Results go to resultat-ui to stay apart
		// from the batch runs.
		String conf = read(new File(run, "config/diagnostic.properties")).replace("=config/", "=" + run + "/config/")
				.replace("folder.trace=trace", "folder.trace=" + run + "/trace").replace("folder.resultat=resultat",
						"folder.resultat=" + run + "/resultat-ui");
		File f = new File(run, "ui.properties");
		Files.writeString(f.toPath(), conf, StandardCharsets.ISO_8859_1);
		List<String> vu = new ArrayList<String>();
		// The table should list two configurations; row 1 is chosen and OK pressed. Only then is
		// the main window's action queued.
		quand("Selection de la configuration", s -> {
			Table t = Robot.trouver(s, Table.class).get(0);
			vu.add(t.getItemCount() + " " + t.getItem(0).getText(0) + " " + t.getItem(1).getText(0));
			t.select(1);
			Event e = new Event();
			// The selection event carries the item, so listeners that read e.item see row 1.
			e.item = t.getItem(1);
			t.notifyListeners(SWT.Selection, e);
			Robot.presser(Robot.bouton(s, "OK"));
			quand("Diagnostic Lecteurs - local", w -> menus(w, vu));
		});
		ClientTest client = new ClientTest(new ClientTest.ConnectionParams("-conf", f.getPath()));
		assertEquals(0, client.start());
		// start returns only after the window closes; a failure recorded by a quand action is
		// rethrown here.
		if (erreur != null)
			throw erreur;
		assertEquals("autre@localhost", client.getConnProperties().getInProp(ClientTest.DESTINATAIRE));
		// vu entries in order: the configuration table, window title, tabs after NBLEC, response
		// label after the rejected command, log check, tabs after reading config, the date check,
		// first tree item, the about title, tabs after reading the card.
		assertEquals("2 lecteurs local", vu.get(0));
		assertEquals("Diagnostic Lecteurs - local", vu.get(1));
		assertEquals("[NBLEC]", vu.get(2));
		assertTrue(vu.get(3), vu.get(3).startsWith("Reçu :1 : 1 Erreur"));
		assertEquals("Affichage des Logs:true", vu.get(4));
		assertEquals("[LECTEUR, LECTEUR]", vu.get(5));
		// The date (2030, 0, 2) is 2 January 2030 with time 15:30, so the sent command carries
		// 203001021530 and the read-back label starts with 20300102153.
		assertEquals("MAJDATE|2|203001021530 LECDATE|2 20300102153", vu.get(6));
		assertEquals("modSSV", vu.get(7));
		assertEquals("A propos de Diagnostic Lecteurs", vu.get(8));
		assertEquals("[IDPS, SITPS, SITPS]", vu.get(9));
		assertTrue(read(new File(run, "resultat-ui/resultat.txt")).startsWith("DIAGNOSTIC|lecteurs|OK|"));
	}

	static void menus(Shell w, List<String> vu) {
		vu.add(w.getText());
		// Runs on the display thread inside a quand timer. Each clic runs the menu listeners
		// synchronously, so any dialog they open must already have its quand action queued.
		clic(item(w, "Commande", "Nombre de Lecteurs"));
		vu.add(onglets(w).toString());
		// commande saisie, refusée par le serveur : boîte "Erreur 0x..."
		quand("Entrer une Commande", d -> {
			Robot.trouver(d, Text.class).get(0).setText("XYZ|1");
			Robot.presser(Robot.bouton(d, "OK"));
		});
		boolean[] fini = { false };
		echapJusqua(fini);
		clic(item(w, "Commande", "Entrer une Commande"));
		// Set only after clic returns, i.e. once the error box has closed, which stops the Escape
		// posts.
		fini[0] = true;
		// Label index 1 holds the response shown after the rejected command.
		vu.add(Robot.trouver(w, org.eclipse.swt.widgets.Label.class).get(1).getText());
		clic(item(w, "Fichier", "Affichage des Logs"));
		Shell logs = fenetre("Affichage des Logs");
		String lignes = "";
		for (org.eclipse.swt.widgets.TableItem i : Robot.trouver(logs, Table.class).get(0).getItems())
			lignes += i.getText(3) + "\n";
		// True when column 3 of some log line contains the server's unknown-command message for
		// XYZ.
		vu.add(logs.getText() + ":" + lignes.contains("Commande Inconnue:\"XYZ\""));
		logs.close();
		clic(item(w, "Commande", "Lire Configuration"));
		vu.add(onglets(w).toString());
		// lecteur 2 : écriture de la date saisie, puis sa lecture
		clic(find(w.getMenuBar(), "Lecteur 2"));
		quand("Ecrire Date", d -> {
			Robot.trouver(d, org.eclipse.swt.widgets.DateTime.class).get(1).setDate(2030, 0, 2);
			Robot.trouver(d, org.eclipse.swt.widgets.DateTime.class).get(0).setTime(15, 30, 0);
			Robot.presser(Robot.bouton(d, "OK"));
		});
		clic(item(w, "Commande", "Ecrire Date"));
		// After Ecrire Date, label 0 holds the sent command; the part from "MAJ" on is kept.
		String envoi = Robot.trouver(w, org.eclipse.swt.widgets.Label.class).get(0).getText();
		clic(item(w, "Commande", "Lire Date"));
		vu.add(envoi.substring(envoi.indexOf("MAJ")) + " " + Robot.trouver(w, org.eclipse.swt.widgets.Label.class).get(0).getText()
				.substring(8) + " " + onglets(w).get(0).substring(0, 11));
		clic(item(w, "Fichier", "Affichage de la Configuration"));
		// The title has a trailing space, and fenetre compares titles exactly.
		Shell ini = fenetre("Affichage de la Configuration ");
		vu.add(Robot.trouver(ini, Tree.class).get(0).getItem(0).getText(0));
		ini.close();
		clic(item(w, "Aide", "A propos"));
		Shell about = fenetre("A propos de Diagnostic Lecteurs");
		vu.add(about.getText());
		Robot.presser(Robot.bouton(about, "OK"));
		clic(item(w, "Diagnostic", "Param"));
		Shell param = fenetre("Param\u00e8tres des rapports");
		// This address is the DESTINATAIRE value checked after start returns.
		Robot.trouver(param, Text.class).get(0).setText("autre@localhost");
		Robot.presser(Robot.bouton(param, "OK"));
		// carte CPS du lecteur 1 : lecteur et code porteur demandés
		quand("Lecteur", d -> {
			Robot.trouver(d, org.eclipse.swt.widgets.Combo.class).get(0).select(0);
			Robot.trouver(d, Text.class).get(0).setText("1234");
			Robot.presser(Robot.bouton(d, "OK"));
		});
		clic(item(w, "Commande", "Lire CPS"));
		vu.add(onglets(w).toString());
		// diagnostic depuis le menu : la fenêtre se ferme une fois ses résultats écrits
		clic(item(w, "Diagnostic", "lecteurs:"));
		// Polls every 200 ms for the result file, then chooses Quitter so the window closes and
		// client.start can return.
		Display.getDefault().timerExec(200, new Runnable() {
			@Override
			public void run() {
				if (new File(run, "resultat-ui/resultat.txt").isFile())
					clic(item(w, "Fichier", "Quitter"));
				else
					Display.getDefault().timerExec(200, this);
			}
		});
	}

	/** Job 3 : diagnostic en batch ; CHECKCERT sans assertion : erreur, action RECLEC, rapport par mail. */
	@Test(timeout = 120000)
	public void j3_diagnosticBatch() throws Exception {
		batch("-diagnostic", "cert", "-connexion", "lecteurs");
		File d = trace("cert");
		List<String> r = Files.readAllLines(new File(d, "resultat.txt").toPath(), StandardCharsets.ISO_8859_1);
		// CHECKCERT fails, so the whole diagnostic is ERROR, and the configured RECLEC error
		// action runs after it.
		assertTrue(r.get(0), r.get(0).startsWith("DIAGNOSTIC|cert|ERROR|"));
		assertEquals("RESULTAT|2|LISLEC|OK|1", r.get(1));
		assertEquals("RESULTAT|2|CHECKCERT|ERROR|1", r.get(2));
		assertTrue(r.get(3), r.get(3).startsWith("RESULTAT|2|RECLEC|OK|"));
		// The result in the trace folder matches the copy written to resultat/.
		assertEquals(read(new File(d, "resultat.txt")), read(new File(run, "resultat/resultat.txt")));
		assertTrue(read(new File(d, "trace.txt")).contains("< NBLEC|2"));
		MimeMessage m = mailRecu("Trace [" + d.getName() + "]");
		assertEquals("support@localhost", m.getAllRecipients()[0].toString());
		// The cert report mail goes to the support address with two MIME parts.
		assertEquals(2, ((MimeMultipart) m.getContent()).getCount());
	}

	/** Job 4 : une commande en batch ; réponse, trace, logs de l'exécution (sans le code porteur), rapport. */
	@Test(timeout = 120000)
	public void j4_segmentBatch() throws Exception {
		batch("-segment", "LECPS|1|1234", "-out", "reponse.txt", "-connexion", "local");
		// The reply file starts with the IDPS segment followed by SITPS.
		assertTrue(read(new File(run, "reponse.txt")).startsWith("IDPS|00|8|810001234567|3|22|MARTIN|CLAIRE\nSITPS|01|"));
		File d = trace("LECPS");
		String t = read(new File(d, "trace.txt"));
		assertTrue(t, t.contains("> LECPS|1|1234") && t.contains("< IDPS|"));
		String log = read(new File(d, "melmevan.log"));
		// The log must show the command name but not the "|1234" code porteur.
		assertTrue(log, log.contains("test : LECPS") && !log.contains("|1234"));
		assertTrue(read(new File(d, "lecteur.log")).contains("Code retour SSV: 0"));
		MimeMessage m = mailRecu("Trace [" + d.getName() + "]");
		// The report mail has one MIME part per file in the trace folder.
		assertEquals(d.list().length, ((MimeMultipart) m.getContent()).getCount());
	}

	/** Les heures de -heure : celles à venir dans le jour, puis celles du lendemain. */
	@Test
	public void heuresDuDiagnosticPlanifie() {
		// Spaces around the times are accepted. From 11:00, 12:00 and 23:59 are still ahead today;
		// 00:00 and 08:15 fall on the next day.
		ClientTest.ConnectionParams p = new ClientTest.ConnectionParams("-heure", "23:59, 00:00,12:00,08:15");
		Date onze = new GregorianCalendar(2026, 0, 2, 11, 0).getTime();
		List<String> l = new ArrayList<String>();
		p.getSortedSchedule(onze).forEach(l::add);
		assertEquals(Arrays.asList("12:00", "23:59", "00:00", "08:15"), l);
		// A ConnectionParams built only from -heure reports no reader.
		assertFalse(p.hasLec());
	}
}
