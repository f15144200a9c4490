package melmevan.monitor.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.monitor.mail.IMessageID.TRAIT_MESSAGE;
import melmevan.monitor.ui.model.ModelMajMail;

import com.mirilio.tgs.swt.Ui;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailMajViewTest {
	/**
	 * Checks two update-definition dialogs on ModelMajMail models. The first test switches between
	 * UPDATE and GET: UPDATE enables the update folder and the import button, GET enables the
	 * command and the message id, and OK turns on only once the active mode's field is filled. The
	 * second test checks the combo contents that the follow-up dialog builds from a list of
	 * models, the version format check, and that a refused version leaves the model unchanged
	 * while accepted values reach it after OK.
	 */
	static final String TITRE = "Definition mise \u00e0 jour";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds an UPDATE model with a command and an update folder, then sets its type; both tests
	 * use it.
	 */
	ModelMajMail modele(String id, String type) {
		ModelMajMail m = new ModelMajMail(id, TRAIT_MESSAGE.UPDATE, "", "cmd get", "", "C:/melmevan/update");
		m.setTypeMaj(type);
		return m;
	}

	@Test
	public void typeUpdateOuGetEtImporter() throws Throwable {
		File dir = tmp.newFolder("ID7");
		String[] importe = new String[2];
		// Anonymous subclass: the folder chooser is replaced by one that returns the temporary ID7
		// folder, and importRepMail only records its arguments.
		MailMajView dlg = new MailMajView(new Shell(Display.getDefault()), TITRE) {
			@Override
			public void setFileSelection(Shell parent) {
				dirDialog = () -> dir;
			}

			@Override
			public void importRepMail(String folder, String idmaj) {
				importe[0] = folder;
				importe[1] = idmaj;
			}
		};
		ModelMajMail m = modele("ID1", "");
		dlg.setModel(m);
		Ui.apres(TITRE, s -> {
			assertTrue(dlg.repUpdate.getWidget().isEnabled());
			assertTrue(dlg.btnImporter.isEnabled());
			assertFalse(dlg.cmd.getWidget().isEnabled());
			assertFalse(dlg.messid.getWidget().isEnabled());
			assertFalse(Ui.bouton(s, "OK").isEnabled());
			// Import puts the chosen path in the folder field and passes the folder's name, ID7,
			// as the id; the message id stays empty and OK becomes enabled.
			Ui.presser(dlg.btnImporter);
			assertEquals(dir.getPath(), dlg.repUpdate.getWidget().getText());
			assertEquals("ID7", importe[1]);
			assertEquals("", dlg.messid.getWidget().getText());
			assertTrue(Ui.bouton(s, "OK").isEnabled());
			// Setting the selection from code sends no event, so both radios are then pressed to
			// run their handlers; switching to GET empties the folder field, and OK waits for a
			// command.
			dlg.radioUpdate.getWidget().setSelection(false);
			dlg.radioGet.getWidget().setSelection(true);
			Ui.presser(dlg.radioUpdate.getWidget());
			Ui.presser(dlg.radioGet.getWidget());
			assertTrue(dlg.cmd.getWidget().isEnabled());
			assertTrue(dlg.messid.getWidget().isEnabled());
			assertFalse(dlg.repUpdate.getWidget().isEnabled());
			assertFalse(dlg.btnImporter.isEnabled());
			assertEquals("", dlg.repUpdate.getWidget().getText());
			assertFalse(Ui.bouton(s, "OK").isEnabled());
			dlg.cmd.getWidget().setText("csv:maj");
			assertTrue(Ui.bouton(s, "OK").isEnabled());
			Ui.capture("mailmaj-get");
			Ui.presser(Ui.bouton(s, "OK"));
		});
		// Closing with OK makes run return 1; the model then holds today's date as yyyyMMdd, the
		// command, GET and an empty folder.
		assertEquals(1, dlg.run(Display.getDefault()));
		Ui.verifier();
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), m.getDateEnrMess());
		assertEquals("csv:maj", m.getCmd());
		assertEquals(TRAIT_MESSAGE.GET, m.getTraitMess());
		assertEquals("", m.getRepUpdate());
	}

	@Test
	public void suiviCombosEtVersions() throws Throwable {
		MajMailSuiviView dlg = new MajMailSuiviView(new Shell(Display.getDefault()), TITRE);
		ModelMajMail m = modele("ID1", "UNKNOWN");
		m.setRequired("01.03.180");
		dlg.setModel(m);
		dlg.setListMaj(Arrays.asList(modele("U1", "LECTEUR"), modele("U2", "LECTEUR"), modele("U3", "COMMUN")));
		Ui.apres(TITRE, s -> {
			// The type combo lists each distinct type once in first-seen order, and the replace
			// combo lists "all" and then every model id; the model's own type, UNKNOWN, is still
			// shown as the text.
			assertArrayEquals(new String[] { "LECTEUR", "COMMUN" }, dlg.typeMaj.getWidget().getItems());
			assertArrayEquals(new String[] { "all", "U1", "U2", "U3" }, dlg.replaceID.getWidget().getItems());
			assertEquals("UNKNOWN", dlg.typeMaj.getWidget().getText());
			dlg.repUpdate.getWidget().setText(tmp.getRoot().getPath());
			// Without the leading zeros the version is refused and the model keeps 01.03.180;
			// 01.04.000 is accepted.
			dlg.required.getWidget().setText("1.3.180");
			assertEquals("Pr\u00e9requis:: format incorrect", dlg.getStatusLabel().getText());
			assertEquals("01.03.180", m.getRequired());
			dlg.required.getWidget().setText("01.04.000");
			dlg.typeMaj.getWidget().setText("COMMUN");
			// Index 2 is U2, which comes after "all" and U1.
			dlg.replaceID.getWidget().select(2);
			Ui.capture("majsuivi");
			Ui.presser(Ui.bouton(s, "OK"));
		});
		dlg.run(Display.getDefault());
		Ui.verifier();
		assertEquals("01.04.000", m.getRequired());
		assertEquals("COMMUN", m.getTypeMaj());
		assertEquals("U2", m.getReplaceID());
	}
}
