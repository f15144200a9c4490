/*
 * Checks the SWT code returned for each MessageType button, then runs DialogMessage.main and
 * closes every dialog it opens. repondre queues a Ui.apres action that checks the detail area and
 * presses one button on the dialog titled by the type. It then blocks in showMessage and rethrows
 * any failure from that action. mainOuvreChaqueType polls instead, closing each visible dialog
 * whose first Text starts with "test:".
 */
package com.renrovan.swt.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirilio.tgs.swt.Ui;
import com.renrovan.swt.dialog.DialogMessage.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class DialogMessageTest {

	static int repondre(MessageType type, String detail, String bouton) throws Throwable {
		Ui.apres(type.getTitre(), s -> {
			// A StyledText appears only when a detail text is given.
			assertEquals(detail == null ? 0 : 1, Ui.trouver(s, StyledText.class).size());
			Ui.presser(Ui.bouton(s, bouton));
		});
		int r = DialogUtil.showMessage("message", detail, type);
		// Rethrows a failure from the action, which disposed the dialog instead of pressing a
		// button.
		Ui.verifier();
		return r;
	}

	@Test
	public void chaqueBoutonRendSonCodeSWT() throws Throwable {
		assertEquals(SWT.YES, repondre(MessageType.QUESTION, null, "Oui"));
		assertEquals(SWT.NO, repondre(MessageType.QUESTION, null, "Non"));
		assertEquals(SWT.OK, repondre(MessageType.INFORMATION, null, "OK"));
		assertEquals(SWT.OK, repondre(MessageType.ERROR, "d\u00e9tail\nligne 2", "OK"));
		assertEquals(SWT.OK, repondre(MessageType.POSTFSE, null, "Fermer"));
		assertEquals(SWT.CANCEL, repondre(MessageType.IMPRESSION, null, "Ne pas Fermer"));
		// ENVOITEST gives different codes for its two buttons: RETRY for Verifier and ABORT for
		// Abandon.
		assertEquals(SWT.RETRY, repondre(MessageType.ENVOITEST, null, "Verifier"));
		assertEquals(SWT.ABORT, repondre(MessageType.ENVOITEST, null, "Abandon"));
		// every type has its buttons: the warnings and the save questions too
		assertEquals(SWT.OK, repondre(MessageType.WARNING, null, "OK"));
		assertEquals(SWT.NO, repondre(MessageType.WARNING_YESNO, null, "Non"));
		assertEquals(SWT.NO, repondre(MessageType.QUESTION12, null, "2"));
		assertEquals(SWT.CANCEL, repondre(MessageType.ENREGISTRER, null, "Annuler"));
		assertEquals(SWT.SAVE, repondre(MessageType.ENREGISTRER2, "détail", "Enregistrer"));
	}

	@Test
	public void mainOuvreChaqueType() throws Throwable {
		Display d = Display.getDefault();
		List<String> vus = new ArrayList<>();
		// Polling is needed because main blocks this thread until its dialogs are closed.
		d.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell s : d.getShells()) {
					// Hidden shells count as having no Text, so only shown dialogs are matched.
					List<Text> t = s.isVisible() ? Ui.trouver(s, Text.class) : new ArrayList<>();
					if (!t.isEmpty() && t.get(0).getText().startsWith("test:")) {
						vus.add(t.get(0).getText());
						if (vus.size() == 1)
							Ui.capture("dialogmessage");
						s.dispose();
					}
				}
				// Polling continues until one dialog per type has been seen.
				if (vus.size() < MessageType.values().length)
					d.timerExec(100, this);
			}
		});
		DialogMessage.main(new String[0]);
		// Every closed dialog is counted, so the total must match the number of types exactly.
		assertEquals(MessageType.values().length, vus.size());
		assertTrue(vus.contains("test:ENREGISTRER2"));
	}
}
