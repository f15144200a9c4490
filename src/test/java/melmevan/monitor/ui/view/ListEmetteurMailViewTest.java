/*
 * Edits the list of sender addresses through its dialog and checks, after each action, that the
 * file behind the list holds the expected lines. Before each test the program location is pointed
 * at a temporary folder and the file is seeded with two entries; after each test the location is
 * reset to the current directory. Addresses are entered in a nested dialog whose steps are queued
 * with Ui.apres before the action that opens it.
 */
package melmevan.monitor.ui.view;

import static org.junit.Assert.assertEquals;

import melmevan.filemanager.FileManager;
import melmevan.monitor.ui.model.ListeEmetteurMail;

import com.mirilio.tgs.swt.Ui;
import com.renrovan.ui.view.option.IOptionConstante.TABLE_OPT;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListEmetteurMailViewTest {
	static final String TITRE = "Liste des Emetteurs";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File fichier;

	@Before
	public void liste() throws Exception {
		// The assertions read fichier under this folder, so the list must use the program location
		// set here for the file named FICHIER.
		FileManager.getInstance().getProgramLocation().setFolder(tmp.getRoot().getPath());
		fichier = new File(tmp.getRoot(), ListeEmetteurMail.FICHIER);
		Files.write(fichier.toPath(), Arrays.asList("admin@editeur.example", "@partenaire.example"));
	}

	@After
	public void fin() {
		// Resets the shared singleton so that later tests do not point at a deleted temporary
		// folder.
		FileManager.getInstance().getProgramLocation().setFolder(".");
	}

	/**
	 * Wraps the checked exception in an AssertionError so the method can be called inside the
	 * Consumer lambdas.
	 */
	List<String> lignes() {
		try {
			return Files.readAllLines(fichier.toPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Must be queued before the button or callback that opens the "Emetteurs" dialog: it fills the
	 * first Text, takes a capture and confirms with OK.
	 */
	static void saisir(String adresse) {
		Ui.apres("Emetteurs", e -> {
			Ui.trouver(e, Text.class).get(0).setText(adresse);
			Ui.capture("emetteur");
			Ui.presser(Ui.bouton(e, "OK"));
		});
	}

	ListEmetteurMailView view;

	void ouvrir(boolean check, java.util.function.Consumer<Shell> etapes) throws Throwable {
		Display d = Display.getDefault();
		// With check true the rows have checkboxes and the address is in column 1; with false
		// there is a single column and the address is in column 0.
		view = new ListEmetteurMailView(new Shell(d), TITRE, check);
		view.setListModelObjectUpdate(new ListeEmetteurMail());
		Ui.apres(TITRE, etapes);
		// open runs with the display realm as the default Realm, which JFace data binding needs.
		Realm.runWithDefault(DisplayRealm.getRealm(d), () -> view.open(true));
		Ui.verifier();
	}

	@Test
	public void nouveauModifierSupprimer() throws Throwable {
		ouvrir(true, s -> {
			Table t = Ui.trouver(s, Table.class).get(0);
			assertEquals("admin@editeur.example", t.getItem(0).getText(1));
			saisir("support@editeur.example");
			// Nouveau appends the entered address as the last line of the file.
			Ui.presser(Ui.bouton(s, "Nouveau"));
			assertEquals(Arrays.asList("admin@editeur.example", "@partenaire.example", "support@editeur.example"), lignes());
			t.setSelection(0);
			saisir("@editeur.example");
			// The edit is started by calling callback directly with MODIFIER on the first item,
			// which replaces the first line.
			view.callback(t.getItem(0), TABLE_OPT.MODIFIER);
			assertEquals("@editeur.example", lignes().get(0));
			Ui.attendre();
			// Supprimer removes the checked row, here the second entry, from both the file and the
			// table, and the last row moves up to index 1.
			t.getItem(1).setChecked(true);
			Ui.presser(Ui.bouton(s, "Supprimer"));
			assertEquals(Arrays.asList("@editeur.example", "support@editeur.example"), lignes());
			assertEquals(2, t.getItemCount());
			assertEquals("support@editeur.example", t.getItem(1).getText(1));
			Ui.capture("emetteurs");
			s.dispose();
		});
	}

	@Test
	public void sansCasesLaColonneMontreLAdresse() throws Throwable {
		ouvrir(false, s -> {
			Table t = Ui.trouver(s, Table.class).get(0);
			assertEquals(1, t.getColumnCount());
			assertEquals("@partenaire.example", t.getItem(1).getText(0));
			s.dispose();
		});
	}
}
