/*
 * Drives DialogUtil message boxes with Robot, which presses a button or runs a callback on the
 * next window. It checks the return codes, the window texts, and the LogInfo returned for
 * exceptions. Each test queues its action before the blocking call and calls Robot.verifier after
 * it.
 */
package melmevan.ui.dialog;

import static melmevan.ui.dialog.DialogMessage.MessageType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import melmevan.exception.ParameterException;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.ui.dialog.DialogMessage.MessageType;
import melmevan.widget.Robot;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class DialogMessageTest {

	@Test
	public void chaqueBoutonRendSonCode() throws Throwable {
		// Each row holds the message type, the button label to press and the expected return
		// value; ERROR and INFORMATION are expected to return 1 rather than an SWT constant.
		Object[][] cas = { { ERROR, "OK", 1 }, { INFORMATION, "OK", 1 }, { POSTFSE, "Ne pas Fermer", SWT.CANCEL },
				{ IMPRESSION, "Fermer", SWT.OK }, { QUESTION, "Oui", SWT.YES }, { QUESTION12, "2", SWT.NO },
				{ ENREGISTRER, "Supprimer", SWT.NO }, { ENREGISTRER2, "Ne pas Enregistrer", SWT.ABORT },
				{ ENVOITEST, "Verifier", SWT.RETRY }, { DROITAMOOUVERT, "Accéder au service", SWT.OK },
				{ DROITAMOFERME, "Mise à jour", SWT.CANCEL }, { ERROR_RETRY, "Abandon", SWT.CANCEL } };
		for (Object[] c : cas) {
			// The press is queued before showMessage because that call blocks until the window
			// closes.
			Robot.presserApres((String) c[1]);
			assertEquals(c[0].toString(), c[2], DialogUtil.showMessage("message", "détail", (MessageType) c[0]));
			Robot.verifier();
		}
	}

	@Test
	public void detailsLaisseLaFenetreOuverte() throws Throwable {
		List<Boolean> ouverte = new ArrayList<>();
		Robot.apres(s -> {
			// Details must leave the window open; OK then closes it.
			Robot.presser(Robot.bouton(s, "Details"));
			ouverte.add(!s.isDisposed());
			Robot.presser(Robot.bouton(s, "OK"));
		});
		assertEquals(1, DialogUtil.showMessage("message", ERROR_DETAIL));
		Robot.verifier();
		assertEquals("[true]", ouverte.toString());
	}

	/**
	 * Returns the window title and the text of the window's first Text widget.
	 */
	private static String[] lire(Shell s) {
		List<Text> t = Robot.trouver(s, Text.class);
		return new String[] { s.getText(), t.get(0).getText() };
	}

	@Test
	public void exceptionMelmevanMontreSonCode() throws Throwable {
		List<String[]> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(lire(s));
			Robot.presser(Robot.bouton(s, "OK"));
		});
		// The code 0x12 given to ParameterException comes back as 0x10012 and is shown in
		// hexadecimal as "Erreur : 10012".
		LogInfo li = DialogUtil.showException(new ParameterException("valeur refusée", 0x12));
		Robot.verifier();
		assertEquals(0x10012, li.getCode());
		assertEquals("Erreur", vu.get(0)[0]);
		assertEquals("Erreur : 10012", vu.get(0)[1]);
	}

	@Test
	public void autreExceptionErreurInterne() throws Throwable {
		List<String[]> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(lire(s));
			Robot.presser(Robot.bouton(s, "OK"));
		});
		// A standard Java exception gives no LogInfo and is shown as an internal error naming its
		// class.
		assertNull(DialogUtil.showException(new IllegalStateException("état")));
		Robot.verifier();
		assertEquals("Erreur Interne : Java java.lang.IllegalStateException", vu.get(0)[1]);
	}

	@Test
	public void showMessageBoxPrendLeTitre() throws Throwable {
		List<String[]> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(lire(s));
			Robot.presser(Robot.bouton(s, "OK"));
		});
		// The second argument becomes the window title.
		assertEquals(1, DialogUtil.showMessageBox("Fichier enregistré", "Sauvegarde"));
		Robot.verifier();
		assertEquals("Sauvegarde", vu.get(0)[0]);
		assertFalse(vu.get(0)[1].isEmpty());
	}
}
