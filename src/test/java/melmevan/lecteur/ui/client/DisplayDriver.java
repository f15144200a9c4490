package melmevan.lecteur.ui.client;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.serveur.Core;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;
import melmevan.widget.label.TableWidget;
import melmevan.widget.Robot;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Programme des tests d'affichage, lancé dans le dossier d'une copie de run/ : il démarre le
 * serveur lecteur (Core, qui crée son affichage) ou un client du bureau comme le module le démarre,
 * puis le pilote depuis un autre thread (menus de l'icône, fenêtres ouvertes) et écrit ce qu'il
 * voit sur la sortie, une ligne "@ ..." par observation. Arguments : tray | client | swt, puis le
 * dossier des captures d'écran (facultatif) ; -Dlecteur.port : le port du serveur lecteur.
 */
public class DisplayDriver {

	static String shots;

	public static void main(String[] args) throws Exception {
		shots = args.length > 1 ? args[1] : null;
		switch (args[0]) {
		case "tray":
			robot(DisplayDriver::tray);
			Core.main(new String[0]);
			break;
		case "client":
			robot(DisplayDriver::client);
			LecteurClientDisplay.main(new String[0]);
			break;
		case "swt":
			robot(DisplayDriver::swt);
			SWTClientDisplay.main(new String[0]);
			break;
		}
		// No System.exit: a reply still being sent (QUIT) ends before the JVM.
		print("FIN");
	}

	/** Les observations, en UTF-8 quelle que soit la langue de la machine. */
	static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	static void print(String s) {
		OUT.println("@ " + s);
	}

	static void robot(Runnable r) {
		Thread t = new Thread(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				print("ECHEC " + e);
				e.printStackTrace();
				System.exit(2);
			}
		}, "robot");
		t.setDaemon(true);
		t.start();
	}

	/** Une commande au serveur lecteur, comme un poste la lui envoie. */
	static List<String> envoyer(String segment) {
		SectionClient c = new SectionClient(InetAddress.getLoopbackAddress(), Integer.getInteger("lecteur.port"), 60000, "lecteur");
		c.setNoLife(true);
		List<String> r = new ArrayList<String>();
		try {
			for (ByteArray b : new CommunicationHelper().get(c, new LogString(segment)))
				r.add(b.convertToString());
		} catch (ExceptionMelmevan e) {
			r.add(e.toString());
		}
		return r;
	}

	static Display display() {
		for (int i = 0; i < 300; i++) {
			Display d = Display.findDisplay(uiThread());
			if (d != null)
				return d;
			pause(100);
		}
		throw new AssertionError("pas d'affichage");
	}

	static Thread uiThread() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if ("main".equals(t.getName()))
				return t;
		return null;
	}

	static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * s sur le thread de l'affichage ; null si l'affichage naît ou vient d'être fermé (les
	 * programmes en ouvrent plusieurs l'un après l'autre).
	 */
	static <T> T ui(Supplier<T> s) {
		AtomicReference<T> r = new AtomicReference<T>();
		try {
			display().syncExec(() -> r.set(s.get()));
		} catch (SWTException | NullPointerException e) {
			return null;
		}
		return r.get();
	}

	static <T> T attendre(String quoi, Supplier<T> s) {
		for (int i = 0; i < 300; i++) {
			T t = ui(s);
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			pause(100);
		}
		throw new AssertionError("attendu : " + quoi);
	}

	static TrayItem icone() {
		// The icon of the program, not the one shown while old icons are removed: it has a menu.
		TrayItem[] items = display().getSystemTray().getItems();
		return items.length == 0 || items[0].getListeners(SWT.MenuDetect).length == 0 ? null : items[0];
	}

	/** Le menu de l'icône, tel que son clic droit l'ouvre (SWT le montre à la boucle suivante). */
	static Menu menu(String capture) {
		TrayItem item = attendre("icône", DisplayDriver::icone);
		AtomicReference<Menu> menu = new AtomicReference<Menu>();
		org.eclipse.swt.widgets.Listener l = e -> {
			if (e.widget instanceof Menu && menu.get() == null)
				menu.set((Menu) e.widget);
		};
		display().syncExec(() -> {
			display().addFilter(SWT.Show, l);
			item.notifyListeners(SWT.MenuDetect, new Event());
		});
		attendre("menu", () -> menu.get());
		capture(capture);
		display().syncExec(() -> {
			display().removeFilter(SWT.Show, l);
			menu.get().setVisible(false);
		});
		return menu.get();
	}

	static String decrire(Menu m) {
		StringBuilder sb = new StringBuilder();
		for (MenuItem i : m.getItems()) {
			sb.append(sb.length() == 0 ? "" : ", ").append(i.getText()).append(i.getEnabled() ? "" : "(-)");
			if (i.getMenu() != null)
				sb.append(" [").append(decrire(i.getMenu())).append("]");
		}
		return sb.toString();
	}

	/** Choisit l'élément du menu au chemin donné (textes des menus puis de l'élément). */
	static void choisir(Menu m, String... chemin) {
		display().asyncExec(() -> {
			Menu menu = m;
			MenuItem item = null;
			for (String s : chemin) {
				item = null;
				for (MenuItem i : menu.getItems())
					if (s.equals(i.getText()))
						item = i;
				menu = item.getMenu();
			}
			if ((item.getStyle() & SWT.CHECK) != 0)
				item.setSelection(!item.getSelection());
			item.notifyListeners(SWT.Selection, new Event());
		});
	}

	static Shell fenetre(String titre) {
		return attendre("fenêtre " + titre, () -> {
			for (Shell s : display().getShells())
				if (!s.isDisposed() && s.isVisible() && s.getText().contains(titre))
					return s;
			return null;
		});
	}

	static void fermer(Shell s) {
		display().syncExec(s::close);
	}

	static void capture(String nom) {
		if (shots == null || nom == null)
			return;
		pause(500);
		try {
			new ProcessBuilder("import", "-window", "root", shots + "/" + nom + ".png").inheritIO().start().waitFor();
		} catch (IOException | InterruptedException e) {
			print("capture " + e);
		}
	}

	static String arbre(Shell s) {
		return ui(() -> {
			Tree t = Robot.trouver(s, Tree.class).get(0);
			StringBuilder sb = new StringBuilder();
			for (org.eclipse.swt.widgets.TreeItem i : t.getItems())
				sb.append(i.getText()).append("(").append(i.getItemCount()).append(") ");
			return sb.toString().trim();
		});
	}

	static void tray() {
		Menu m = menu("tray");
		print("PRET " + Core.iMessage.getClass().getSimpleName());
		print("MENU " + ui(() -> decrire(m)));
		for (String s : new String[] { "Démarrer", "Arrêter", "Recharger Galss.ini" })
			choisir(m, "Service Galss", s);
		choisir(m, "Service Galss", "Affichage de la Configuration Galss...");
		Shell s = fenetre("Affichage de la Configuration");
		print("GALSS " + arbre(s));
		capture("galss");
		fermer(s);
		// the start entry of the server menu is enabled while the server is stopped
		choisir(m, "Serveur", "Arrêter le Serveur");
		attendre("arrêt", () -> m.getItem(1).getMenu().getItem(0).getEnabled());
		print("SERVEUR " + ui(() -> decrire(m.getItem(1).getMenu())));
		choisir(m, "Serveur", "Démarrer le Serveur");
		attendre("démarrage", () -> !m.getItem(1).getMenu().getItem(0).getEnabled());
		print("SERVEUR " + ui(() -> decrire(m.getItem(1).getMenu())));
		choisir(m, "Serveur", "Affichage de la Configuration...");
		s = fenetre("Affichage de la Configuration");
		print("MODSSV " + arbre(s));
		fermer(s);
		choisir(m, "Affichage des Logs...");
		s = fenetre("Affichage des Logs");
		Shell log = s;
		print("LOGS " + ui(() -> Robot.trouver(log, Table.class).get(0).getItemCount() > 0));
		capture("logs");
		fermer(s);
		choisir(m, "A propos...");
		s = fenetre("A propos de MelmeVan (Module lecteur)");
		Shell about = s;
		print("APROPOS " + ui(() -> Robot.trouver(about, Text.class).get(0).getText().split("\n")[0]));
		capture("apropos");
		fermer(s);
		// A reader command with reader 0: the reader and code dialog, then the situation.
		AtomicReference<List<String>> rep = new AtomicReference<List<String>>();
		Thread t = new Thread(() -> rep.set(envoyer("LECPS|0")));
		t.start();
		Shell ld = fenetre("Sélection Lecteur et Saisie du code Porteur");
		capture("lecteur");
		display().syncExec(() -> {
			Robot.trouver(ld, Combo.class).get(0).select(0);
			Robot.trouver(ld, Text.class).get(0).setText("1234");
			Robot.presser(Robot.bouton(ld, "OK"));
		});
		Shell sel = fenetre("Sélection Situation PS");
		capture("situation");
		display().syncExec(() -> {
			TableWidget tw = Robot.trouver(sel, TableWidget.class).get(0);
			tw.select(1);
			Event e = new Event();
			e.item = tw.getItem(1);
			tw.notifyListeners(SWT.Selection, e);
			Robot.presser(Robot.bouton(sel, "OK"));
		});
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		print("LECPS " + rep.get());
		choisir(m, "Quitter");
	}

	static void client() {
		Menu m = menu(null);
		attendre("service", () -> m.getItem(1).getEnabled());
		capture("client");
		print("MENU " + ui(() -> decrire(m)));
		for (String s : new String[] { "Démarrer", "Arrêter", "Recharger Galss.ini" })
			choisir(m, "Service Galss", s);
		choisir(m, "Messages", "Affichage des Logs...");
		Shell s = fenetre("Affichage des Logs");
		Shell log = s;
		print("LOGS " + attendre("lignes", () -> Robot.trouver(log, Table.class).get(0).getItemCount() > 0));
		capture("client-logs");
		fermer(s);
		choisir(m, "A propos...");
		s = fenetre("A propos de MelmeVan (Module lecteur)");
		Shell about = s;
		print("APROPOS " + ui(() -> Robot.trouver(about, Text.class).get(0).getText().split("\n")[0]));
		fermer(s);
		print("ATTENTE BULLE");
		print("BULLE " + attendre("bulle", () -> icone().getToolTip() == null ? null : icone().getToolTip().getMessage()));
		capture("client-bulle");
		choisir(m, "Messages", "Afficher les notifications");
		print("NOTIFY " + ui(() -> m.getItem(1).getMenu().getItem(0).getSelection()));
		choisir(m, "Quitter");
	}

	static void swt() {
		Menu m = menu("swt");
		print("MENU " + ui(() -> decrire(m)));
		choisir(m, "Quitter");
	}
}
