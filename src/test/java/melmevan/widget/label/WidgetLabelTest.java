/*
 * Checks the labelled widgets that WidgetFactory.createIWidget builds from a WidgetArgument type:
 * a masked date text, a period pair with a status label, and a link label. It also checks that a
 * null type yields no widget. Each test works on a fresh Shell that fin() disposes. Values go in
 * through setCurrentValue, optionally with a key such as DATE, PERIODE or NATURE. The tests then
 * read back the text, the validity state and the foreground colour.
 */
package melmevan.widget.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import melmevan.enums.NatureMessage;
import melmevan.listener.Etat;
import melmevan.ui.dialog.DialogUtil;
import melmevan.util.uid.WidgetArgument;
import melmevan.util.uid.WidgetArgument.Type;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class WidgetLabelTest {

	private final Shell shell = new Shell();

	@After
	public void fin() {
		shell.dispose();
	}

	/**
	 * Inserts one character at a time, so the mask processes each keystroke as its own edit.
	 */
	private static void taper(Text t, String s) {
		for (char c : s.toCharArray())
			t.insert(String.valueOf(c));
	}

	@Test
	public void dateTextMasqueEtValidation() {
		DateTextLabel d = (DateTextLabel) WidgetFactory.createIWidget(shell, new WidgetArgument("Date", "d", Type.DateText));
		Text t = d.getWidget();
		assertEquals("## ## ####", t.getText());
		t.setSelection(0);
		// The 'x' is rejected. The digits fill the '#' slots and skip the spaces, leaving the year
		// unfilled, so the state is INCOMPLET.
		taper(t, "15x03");
		assertEquals("15 03 ####", t.getText());
		assertEquals(Etat.INCOMPLET, d.isValid());
		taper(t, "2024");
		assertEquals("15 03 2024", t.getText());
		assertEquals(Etat.VALID, d.isValid());
		// The "DATE" key gives yyyyMMdd, while the tooltip shows dd/MM/yyyy.
		assertEquals("20240315", d.getCurrentValue("DATE"));
		assertEquals("15/03/2024", d.getCurrentTooltips(null, t));
		// 20240230 is still displayed, as "30 02 2024", but February 30 does not exist, so the
		// field is FAUX and turns red.
		d.setCurrentValue("DATE", "20240230");
		assertEquals("30 02 2024", t.getText());
		assertEquals(Etat.FAUX, d.isValid());
		assertEquals(DialogUtil.ROUGE, t.getForeground().getRGB());
		// setDefaultValue puts the empty mask back.
		d.setDefaultValue();
		assertEquals("## ## ####", t.getText());
	}

	@Test
	public void periodeValeurEtChampsRouges() {
		PeriodeLabel p = (PeriodeLabel) WidgetFactory.createIWidget(shell, new WidgetArgument("Période", "p", Type.Periode));
		assertEquals("## ## ####-## ## ####", p.getCurrentValue());
		// Unspaced input is shown in the spaced mask. The "PERIODE" key gives the
		// yyyyMMdd-yyyyMMdd form.
		p.setCurrentValue("01022020-31122020");
		assertEquals("01 02 2020-31 12 2020", p.getCurrentValue());
		assertEquals("20200201-20201231", p.getCurrentValue("PERIODE"));
		p.setCurrentValue("02 03 2021-31 12 2021");
		assertEquals("the value getCurrentValue gives is read back", "02 03 2021-31 12 2021", p.getCurrentValue());
		assertEquals(Etat.VALID, p.isValid());
		assertEquals(DialogUtil.NOIR, p.getWidget2().getForeground().getRGB());
		// This value is rejected, and both date fields turn red, not only the first.
		p.setCurrentValue("31 12 2020 01 02 2020");
		assertEquals(Etat.FAUX, p.isValid());
		assertEquals(DialogUtil.ROUGE, p.getWidget().getForeground().getRGB());
		assertEquals(DialogUtil.ROUGE, p.getWidget2().getForeground().getRGB());
	}

	/** The status label, without the replace label, gets a width for its message. */
	@Test
	public void periodeStatusLibelle() {
		// The shell size gives the form layout room, so the status label gets a width for its
		// message.
		shell.setSize(400, 100);
		PeriodeLabel p = (PeriodeLabel) WidgetFactory.createIWidget(shell,
				new WidgetArgument("Période", "p", Type.Periode).addStatusLibelle(WidgetArgument.STATUS_LIBELLE));
		p.switchPeriode(true, "message");
		assertTrue(((FormData) p.statusLibelle.getLayoutData()).width > 2);
	}

	@Test
	public void labelLienEtNature() {
		LabelLabel l = (LabelLabel) WidgetFactory.createIWidget(shell, new WidgetArgument("", "msg", Type.Label));
		List<String> liens = new ArrayList<>();
		Event e = new Event();
		e.text = "aide";
		// This Selection comes before any callback is set, so it is not recorded; only the second
		// one reaches the list.
		l.getText().notifyListeners(SWT.Selection, e);
		l.setCallBackLink(liens::add);
		l.setCurrentValue("Voir <a href=\"aide\">l'aide</a>");
		l.getText().notifyListeners(SWT.Selection, e);
		assertEquals("[aide]", liens.toString());
		// A text holding a link is shown blue. Setting NATURE to erreur then switches it to red.
		assertEquals(DialogUtil.BLEU, l.getText().getForeground().getRGB());
		l.setCurrentValue("NATURE", NatureMessage.erreur.name());
		assertEquals(DialogUtil.ROUGE, l.getText().getForeground().getRGB());
	}

	@Test
	public void typeSansWidget() {
		// A WidgetArgument with a null type produces no widget.
		assertNull(WidgetFactory.createIWidget(shell, new WidgetArgument("x", "x", null)));
	}
}
