/*
 * Opens SelectionListDialog in its static, plain and check-box forms over small TableLocal lists,
 * and checks what it shows and returns. Robot callbacks act inside the open window. The helpers
 * lignes, table and choisir are reused by the paged-dialog test.
 */
package melmevan.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import melmevan.table.ILigne;
import melmevan.table.TableLocal;
import melmevan.table.util.FormatLigne;
import melmevan.util.IFormat;
import melmevan.widget.Robot;
import melmevan.widget.label.TableWidget;
import melmevan.widget.label.TextLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class SelectionListDialogTest {

	/**
	 * Column formats reading the Nom and Code fields; the paged-dialog test shares them.
	 */
	static final FormatLigne NOM = new FormatLigne("Nom").addRef("Nom");
	static final FormatLigne CODE = new FormatLigne("Code").addRef("Code");

	/**
	 * Row i holds "Nom i" and "Ci", counting from 1, so lignes(3) gives C1 to C3.
	 */
	static List<ILigne<Object>> lignes(int n) {
		TableLocal<Object> t = new TableLocal<>("Nom", "Code");
		for (int i = 1; i <= n; i++)
			t.createLine("Nom " + i, "C" + i);
		return t.getLignes();
	}

	static TableWidget table(Shell s) {
		return Robot.trouver(s, TableWidget.class).get(0);
	}

	/**
	 * In SWT, select alone does not notify listeners, so a Selection event carrying the item is
	 * sent by hand.
	 */
	static void choisir(TableWidget t, int i) {
		t.select(i);
		Event e = new Event();
		e.item = t.getItem(i);
		t.notifyListeners(SWT.Selection, e);
	}

	@Test
	public void selectRendLaLigneChoisie() throws Throwable {
		List<String> vu = new ArrayList<>();
		Robot.apres(s -> {
			TableWidget t = table(s);
			Button ok = Robot.bouton(s, "OK");
			// The expected "3 C3 false" means three rows, the Code column of the third row, and OK
			// disabled until a row is chosen.
			vu.add(t.getItemCount() + " " + t.getItem(2).getText(1) + " " + ok.getEnabled());
			// The header label renders entete through the Assuré format: "Nom 1" + " " + "C1".
			vu.add(Robot.trouver(s, TextLabel.class).get(0).getText().getText());
			choisir(t, 2);
			vu.add("" + ok.getEnabled());
			Robot.presser(ok);
		});
		ILigne<Object> entete = lignes(1).get(0);
		int r = SelectionListDialog.select(SelectionListDialog.SELECTION_BENEFICIARE, lignes(3), entete,
				new FormatLigne("Assuré").addRef("Nom").add(" ").addRef("Code"), new FormatLigne[] { NOM, CODE }, null);
		Robot.verifier();
		// select returns the index of the chosen row.
		assertEquals(2, r);
		assertEquals("[3 C3 false, Nom 1 C1, true]", vu.toString());
	}

	@Test
	public void deselectionnerRendTrois() throws Throwable {
		List<ILigne<Object>> l = lignes(3);
		SelectionListDialog d = new SelectionListDialog(new Shell(), "Choix");
		d.setList(l, Arrays.<IFormat>asList(NOM, CODE));
		// The old selection is pre-selected, so the table opens on index 1.
		d.setOldSelection(l.get(1));
		List<Integer> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(table(s).getSelectionIndex());
			Robot.presser(Robot.bouton(s, "Désélectionner"));
		});
		// Désélectionner closes the dialog with code 3.
		assertEquals(3, d.open());
		Robot.verifier();
		assertEquals("[1]", vu.toString());
	}

	@Test
	public void modeCocheSupprimerEtAnnuler() throws Throwable {
		// Overriding isCheck switches the table to check boxes, and the test expects a Supprimer
		// button to appear.
		SelectionListDialog d = new SelectionListDialog(new Shell(), "Choix") {
			@Override
			public boolean isCheck() {
				return true;
			}
		};
		d.setList(lignes(2), NOM, CODE);
		List<Object> vu = new ArrayList<>();
		Robot.apres(s -> {
			TableWidget t = table(s);
			vu.add(t.getUseCheck());
			vu.add(Robot.bouton(s, "Supprimer") != null);
			t.getItem(0).setChecked(true);
			// setChecked sends no event either, so a Selection event with detail CHECK is sent to
			// enable OK.
			Event e = new Event();
			e.detail = SWT.CHECK;
			e.item = t.getItem(0);
			t.notifyListeners(SWT.Selection, e);
			vu.add(Robot.bouton(s, "OK").getEnabled());
			Robot.presser(Robot.bouton(s, "Annuler"));
		});
		// Annuler gives 0, disposes the table and leaves no selection.
		assertEquals(0, d.open());
		Robot.verifier();
		assertEquals("[true, true, true]", vu.toString());
		assertNotNull(d.getTableW());
		assertTrue(d.getTableW().isDisposed());
		assertFalse(d.getSelectionItem() >= 0);
	}
}
