/*
 * Opens the licence dialog on a fixed model and, through steps queued with Ui.apres, checks which
 * fields the action option locks and which status message each invalid entry produces. The helper
 * builds the dialog, the model and the optional action, queues the steps under the shell title,
 * runs the dialog and calls Ui.verifier once run returns. Tests end the dialog with Annuler or by
 * disposing the shell, and they check that refused input leaves the model unchanged.
 */
package melmevan.monitor.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.license.LicenseData;
import melmevan.monitor.model.adapter.ModelLicenseAdapter;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;
import com.mirilio.tgs.swt.Ui;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.renrovan.ui.view.option.OptionModelView;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class LicenseViewTest {
	LicenseView dlg;
	ModelLicenseAdapter m;

	/**
	 * The steps are queued under the title "License" before run is called; a null action sets no
	 * option, which leaves every field editable in the third test.
	 */
	void ouvrir(MODEL_ACTION action, Consumer<Shell> etapes) throws Throwable {
		Display display = Display.getDefault();
		dlg = new LicenseView(new Shell(display), "License");
		m = new ModelLicenseAdapter("LABO1", new LicenseData("11111111", "20120108", "20120108", 1000), "lkey");
		dlg.setModel(m);
		if (action != null)
			dlg.setOption(new OptionModelView.OptionModelViewProperties().registerActionProperty(ModelObjectDlg.class.getName(), action));
		Ui.apres("License", etapes);
		dlg.run(display);
		Ui.verifier();
	}

	/**
	 * Sets a date and then fires Selection by hand, because setDate alone sends no event to the
	 * dialog's listeners.
	 */
	static void date(DateTime dt, int an, int mois, int jour) {
		dt.setDate(an, mois, jour);
		dt.notifyListeners(SWT.Selection, null);
	}

	@Test
	public void majBloqueLaboEtFacturationEtLaCleTapeeEstRefusee() throws Throwable {
		ouvrir(MODEL_ACTION.MAJ, s -> {
			assertFalse(dlg.idlabo.getWidget().isEnabled());
			assertFalse(dlg.numidfactps.getWidget().isEnabled());
			assertTrue(dlg.date0.getWidget().isEnabled());
			// A key the dialog does not recognise: the status names the field, and OK stays
			// disabled.
			dlg.lkey.getWidget().setText("0A1B-2C3D-4E5F-6071");
			Ui.capture("license");
			assertEquals("Cle Licence: cl\u00e9 de licence non reconnue", dlg.getStatusLabel().getText());
			assertFalse(Ui.bouton(s, "OK").isEnabled());
			// The model still holds its original key, because the typed key was refused.
			assertEquals("lkey", m.getCleLicense());
			Ui.presser(Ui.bouton(s, "Annuler"));
		});
		// Closing with Annuler leaves a result of 0.
		assertEquals(0, dlg.getResult());
	}

	@Test
	public void rectBloqueAussiLaDateDeDebut() throws Throwable {
		ouvrir(MODEL_ACTION.RECT, s -> {
			// RECT also locks the start date, while the end date and the volume stay editable.
			assertFalse(dlg.date0.getWidget().isEnabled());
			assertTrue(dlg.date1.getWidget().isEnabled());
			assertTrue(dlg.volumeFSE.getWidget().isEnabled());
			s.dispose();
		});
	}

	@Test
	public void motifsEtPeriodeSansRienEcrire() throws Throwable {
		String cle = "Cle Licence: cl\u00e9 de licence non reconnue";
		ouvrir(null, s -> {
			assertTrue(dlg.idlabo.getWidget().isEnabled());
			// Each invalid entry replaces the status with that field's message; once the field is
			// corrected, the status goes back to the message for the licence key, which is still
			// invalid.
			dlg.idlabo.getWidget().setText("ab");
			assertEquals("Identifiant Labo: idlabo incorrect", dlg.getStatusLabel().getText());
			dlg.idlabo.getWidget().setText("AB-12");
			assertEquals(cle, dlg.getStatusLabel().getText());
			// The volume refuses eight digits, while 2500 clears the message.
			dlg.volumeFSE.getWidget().setText("12345678");
			assertEquals("Volume FSE: Volume incorrect", dlg.getStatusLabel().getText());
			dlg.volumeFSE.getWidget().setText("2500");
			dlg.numidfactps.getWidget().setText("1234");
			assertEquals("Numero de facturation: Num\u00e9ro de facturation incorrect", dlg.getStatusLabel().getText());
			dlg.numidfactps.getWidget().setText("22222222");
			assertEquals(cle, dlg.getStatusLabel().getText());
			// SWT months start at 0: the end is set to 31 Dec 2012, then the start to 1 Jan 2013,
			// which is after the end and reports the end date; a start equal to the end clears
			// that message.
			date(dlg.date1.getWidget(), 2012, 11, 31);
			date(dlg.date0.getWidget(), 2013, 0, 1);
			assertEquals("Date de fin: Date incorrecte", dlg.getStatusLabel().getText());
			date(dlg.date0.getWidget(), 2012, 11, 31);
			assertEquals(cle, dlg.getStatusLabel().getText());
			// OK stays disabled as long as the licence key is invalid.
			assertFalse(Ui.bouton(s, "OK").isEnabled());
			Ui.presser(Ui.bouton(s, "Annuler"));
		});
		// After Annuler the model keeps every value it was built with.
		assertEquals("LABO1", m.getIDLabo());
		assertEquals("11111111", m.getNumIDFactPS());
		assertEquals("20120108", m.getLicenseData().getDateFin());
		assertEquals(1000, m.getLicenseData().getVolume());
	}
}
