/*
 * Checks WidgetValue.createControl on several kinds of SWT control: a Text with length bounds, a
 * Combo, a check Button, a DateTime, and a CCombo filled from a static table. Each test builds its
 * controls on a fresh Shell. fin() disposes that Shell and clears the IListManager service, which
 * the last test replaces with a proxy.
 */
package melmevan.widget.data;

import static org.junit.Assert.assertEquals;

import melmevan.listener.Etat;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.TableLocal;
import melmevan.ui.dialog.DialogUtil;
import melmevan.util.uid.IUid;
import melmevan.util.uid.WidgetArgument;

import java.lang.reflect.Proxy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class WidgetValueTest {

	private final Shell shell = new Shell();

	@After
	public void fin() {
		shell.dispose();
		ServiceManager.getInstance().put(IListManager.class, null);
	}

	@Test
	public void texteEtValidation() {
		// setSize(2, 5) bounds the length. "Dupont" has six characters, so it is FAUX and shown
		// red; "Li" has two, so it is VALID and shown black.
		WidgetArgument wa = new WidgetArgument("Nom", "nom", WidgetArgument.Type.Text).setSize(2, 5);
		Text t = new Text(shell, SWT.BORDER);
		WidgetValue<?> v = WidgetValue.createControl(t, wa, null);
		v.setCurrentValue("Dupont");
		assertEquals("Dupont", t.getText());
		assertEquals(Etat.FAUX, v.isValid());
		assertEquals(DialogUtil.ROUGE, t.getForeground().getRGB());
		t.setText("Li");
		// The value is read back from the widget text, not from the last setCurrentValue call.
		assertEquals("Li", v.getCurrentValue());
		assertEquals(Etat.VALID, v.isValid());
		assertEquals(DialogUtil.NOIR, t.getForeground().getRGB());
	}

	@Test
	public void comboCaseEtDate() {
		Combo c = new Combo(shell, SWT.DROP_DOWN);
		IUid uid = new IUid.UID("x");
		WidgetValue<?> vc = WidgetValue.createControl(c, uid, null);
		vc.setCurrentValue("choix");
		assertEquals("choix", c.getText());

		Button b = new Button(shell, SWT.CHECK);
		b.setText("Urgent");
		WidgetValue<?> vb = WidgetValue.createControl(b, uid, null);
		// "1" ticks the box. The default read gives "true", the "01" key gives "1", and the
		// "label" key gives the button text.
		vb.setCurrentValue("1");
		assertEquals("true", vb.getCurrentValue());
		assertEquals("1", vb.getCurrentValue("01"));
		assertEquals("Urgent", vb.getCurrentValue("label"));

		DateTime d = new DateTime(shell, SWT.DATE);
		WidgetValue<?> vd = WidgetValue.createControl(d, uid, null);
		// A DateTime takes and returns yyyyMMdd, both without a key and with "DATE".
		vd.setCurrentValue("20240315");
		assertEquals("20240315", vd.getCurrentValue());
		assertEquals("20240315", vd.getCurrentValue("DATE"));
	}

	@Test
	public void ccomboParLaTableStatique() {
		TableLocal<Object> t = new TableLocal<>("Libelle", "Code");
		t.createLine("Tiers payant", "T");
		t.createLine("Hors tiers payant", "H");
		// The proxy answers any call whose first argument is "TP" with the two-row table and
		// returns null for anything else.
		ServiceManager.getInstance().put(IListManager.class, (IListManager) Proxy.newProxyInstance(
				IListManager.class.getClassLoader(), new Class<?>[] { IListManager.class },
				(p, m, a) -> "TP".equals(a[0]) ? t : null));
		CCombo cc = new CCombo(shell, SWT.BORDER);
		WidgetArgument wa = new WidgetArgument("TP", "tp", WidgetArgument.Type.Combo).setStaticTable("TP");
		WidgetValue<?> v = WidgetValue.createControl(cc, wa, null);
		// The row whose Code is H is found, and its Libelle is what the CCombo shows.
		v.setCurrentValue("Code", "H");
		assertEquals("Hors tiers payant", cc.getText());
		assertEquals("H", v.getCurrentValue("Code"));
	}
}
