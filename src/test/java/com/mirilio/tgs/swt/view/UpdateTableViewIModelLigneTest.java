/*
 * Builds an UpdateTableViewIModelLigne over a three-row local table, configured with filter
 * columns, select/none/delete/new/modify actions, a date filter, a chart and two hook classes. It
 * then shows the view in a shell and lets etapes drive it on the display thread. Dialogs opened by
 * Modifier and Nouveau are answered through saisir, which uses Ui.apres. Their failures are
 * rethrown by Ui.verifier after the shell is disposed. Rappel records the values handed to the
 * delete callback, and Permis decides when Modifier is enabled.
 */
package com.mirilio.tgs.swt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import melmevan.monitor.ui.model.EmetteurMail;
import melmevan.monitor.ui.model.table.TableProvider;
import melmevan.monitor.ui.view.EmetteurMailView;
import melmevan.table.TableLocal;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;
import com.mirilio.tgs.swt.Ui;
import com.mirilio.tgs.swt.view.option.OptionSWTTableView;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory;
import com.renrovan.ui.view.option.IOptionConstante.TABLE_OPT;
import com.renrovan.ui.view.option.OptionTableView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class UpdateTableViewIModelLigneTest {
	Display d = Display.getDefault();
	Table t;

	/**
	 * Cell texts of column c in the current display order, which reflects sorting and filtering
	 * rather than model order.
	 */
	List<String> colonne(int c) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < t.getItemCount(); i++)
			l.add(t.getItem(i).getText(c));
		return l;
	}

	/**
	 * The private menu field is read by reflection, and a Show notification is fired first so that
	 * any show listener updating the items runs before the lookup.
	 */
	MenuItem entree(UpdateTableView v, String texte) throws Exception {
		Field f = UpdateTableView.class.getDeclaredField("menu");
		f.setAccessible(true);
		Menu m = (Menu) f.get(v);
		m.notifyListeners(SWT.Show, new Event());
		for (MenuItem mi : m.getItems())
			if (texte.equals(mi.getText()))
				return mi;
		throw new AssertionError(texte);
	}

	/**
	 * Must be called before the action that opens the dialog, because that action blocks until the
	 * dialog closes; the first Text gets the address, then OK is pressed.
	 */
	static void saisir(String adresse) {
		Ui.apres("Emetteurs", e -> {
			Ui.trouver(e, Text.class).get(0).setText(adresse);
			Ui.presser(Ui.bouton(e, "OK"));
		});
	}

	@Test
	public void vueDeTable() throws Throwable {
		TableLocal<Object> tb = new TableLocal<>("MAIL:pk_Emetteur", "MAIL:adress", "MAIL:DateMaj", "MAIL:NbMails");
		// Keys 2, 10 and 3 make numeric and text sorting differ: text order would be 10, 2, 3.
		tb.createLine("2", "b@x.example", "20120301", "5");
		tb.createLine("10", "a@x.example", "20120105", "7");
		tb.createLine("3", "a@x.example", "20120210", "2");
		TableProvider p = new TableProvider("emetteurs", tb);
		OptionTableView.OptionTableViewProperties o = new OptionTableView.OptionTableViewProperties("emetteurs", "Emetteurs");
		// The first array holds unqualified column names and the second their headers, in that
		// display order, so column 0 is Adresse and column 3 is Clé.
		o.setFilterCols(new String[] { "adress", "DateMaj", "NbMails", "pk_Emetteur" }, new String[] { "Adresse", "Date", "Mails", "Cl\u00e9" });
		o.setTableOpt(TABLE_OPT.SELECT_ALL, TABLE_OPT.SELECT_NONE, TABLE_OPT.SUPPR, TABLE_OPT.NOUVEAU, TABLE_OPT.MODIFIER);
		o.setFiltreDate("DateMaj", "Depuis le");
		o.setDisplayChart("Mails", "DateMaj", "adress", DataConverters.DateConverter.class);
		OptionSWTTableView opt = new OptionSWTTableView(o);
		opt.setModelDialogClass(EmetteurMailView.class, EmetteurMail.class, "Emetteurs");
		// On delete the callback receives the adress and NbMails values of the deleted rows, as
		// checked after the Supprimer press.
		opt.setTableOptCallBack(TABLE_OPT.SUPPR, Rappel.class, "adress", "NbMails");
		opt.setTableOptEnable(TABLE_OPT.MODIFIER, Permis.class, "adress", "");
		UpdateTableViewIModelLigne v = new UpdateTableViewIModelLigne();
		v.setOption(opt);
		v.setLigneProvider(p);
		v.setViewerFilterListener(p);
		v.setWidgetBarFactory(new DialogWidgetFactory());
		Shell shell = new Shell(d);
		shell.setLayout(new FormLayout());
		// Data binding observables need a default realm, so the whole test runs inside the
		// display's realm on the UI thread.
		Realm.runWithDefault(DisplayRealm.getRealm(d), () -> {
			v.createContents(shell);
			v.openPart();
			shell.setSize(800, 400);
			shell.open();
			t = v.table;
			try {
				etapes(v, p, shell);
			} catch (Exception e) {
				// Checked exceptions are wrapped because the Runnable cannot throw them; the
				// finally still disposes the shell.
				throw new AssertionError(e);
			} finally {
				shell.dispose();
			}
		});
		// Outside the realm, rethrows whatever failed inside a dialog action.
		Ui.verifier();
	}

	void etapes(UpdateTableViewIModelLigne v, TableProvider p, Shell shell) throws Exception {
		assertEquals("Adresse", t.getColumn(0).getText());
		assertEquals("Cl\u00e9", t.getColumn(3).getText());
		// Row 0's raw DateMaj "20120301" is shown as "01/03/2012".
		assertEquals("01/03/2012", t.getItem(0).getText(1));
		Ui.presser(Ui.bouton(shell, "Tous"));
		assertTrue(t.getItem(2).getChecked());
		Ui.presser(Ui.bouton(shell, "Aucun"));
		assertFalse(t.getItem(0).getChecked());
		// Modifier (menu, refusé sur b@x.example) puis Nouveau (barre) par le dialogue EmetteurMailView
		t.setSelection(0);
		// Row 0 holds the one address Permis refuses, so Modifier is disabled there.
		assertFalse(entree(v, "Modifier").isEnabled());
		t.setSelection(1);
		saisir("c@x.example");
		Ui.presser(entree(v, "Modifier"));
		// The edit lands in model row 1, read straight from the provider.
		assertEquals("c@x.example", tb(p, 1, "adress"));
		saisir("d@x.example");
		Ui.presser(Ui.bouton(shell, "Nouveau"));
		assertEquals(4, t.getItemCount());
		assertEquals("d@x.example", t.getItem(3).getText(0));
		// Supprimer les lignes cochées
		Ui.attendre();
		t.getItem(3).setChecked(true);
		Ui.presser(Ui.bouton(shell, "Supprimer"));
		// Back to three model rows; the callback saw the new row's address and an empty NbMails.
		assertEquals(3, p.getModelLigne().size());
		assertEquals("[d@x.example, ]", java.util.Arrays.toString(Rappel.valeurs));
		// tri numérique de la clé, puis inverse
		Ui.presser(t.getColumn(3));
		assertEquals("[2, 3, 10]", colonne(3).toString());
		Ui.presser(t.getColumn(3));
		assertEquals("[10, 3, 2]", colonne(3).toString());
		// filtre de date : à partir du 01/02/2012
		DateTime dt = Ui.trouver(shell, DateTime.class).get(0);
		// The month is zero-based, so (2012, 1, 1) is 1 February 2012. This drops the row dated
		// 20120105 (key 10) and keeps keys 3 and 2 in the current descending order.
		assertEquals(0, dt.getMonth());
		dt.setDate(2012, 1, 1);
		Ui.presser(dt);
		assertEquals("[3, 2]", colonne(3).toString());
		Ui.capture("tableview");
		// graphique sur la colonne Mails seulement
		v.cursor.setSelection(0, 0);
		assertFalse(entree(v, "Graphique").isEnabled());
		v.cursor.setSelection(0, 2);
		MenuItem chart = entree(v, "Graphique");
		assertTrue(chart.isEnabled());
		Ui.presser(chart);
		Shell graphe = Ui.shell("Mails - MAIL:NbMails");
		assertNotNull(graphe);
		Ui.capture("chart");
		graphe.dispose();
		// copie de la ligne choisie, séparée par ';'
		t.setSelection(0);
		Event e = new Event();
		e.stateMask = SWT.MOD1;
		e.keyCode = 'c';
		v.cursor.notifyListeners(SWT.KeyDown, e);
		Clipboard cb = new Clipboard(d);
		assertEquals("MAIL:pk_Emetteur;MAIL:adress;MAIL:DateMaj;MAIL:NbMails\n3;a@x.example;20120210;2\n", cb.getContents(TextTransfer.getInstance()));
		cb.dispose();
	}

	public static class Rappel implements ICallBackTable {
		/**
		 * Static so the test can read it after the view has created its own instance from the
		 * class.
		 */
		static String[] valeurs;
		String[] cols;

		@Override
		public String[] getCols() {
			return cols;
		}

		@Override
		public void setCols(String[] cols) {
			this.cols = cols;
		}

		@Override
		public void callBack(String[] values) {
			valeurs = values;
		}
	}

	public static class Permis implements IEnableTable {
		String col;

		@Override
		public void setData(String colParent, String colChild) {
			col = colParent;
		}

		@Override
		public boolean enable(MODEL_ACTION action, Object element) {
			// True only for a RECT action on a non-null row whose parent column differs from the
			// refused address.
			return element != null && action == MODEL_ACTION.RECT && !"b@x.example".equals(((TableProvider.ModelLigneTable) element).getModelElement(col));
		}
	}

	/**
	 * ligne is a model index, independent of the table's sort order.
	 */
	static String tb(TableProvider p, int ligne, String col) throws Exception {
		return p.getModelLigne().get(ligne).getModelElement(col);
	}
}
