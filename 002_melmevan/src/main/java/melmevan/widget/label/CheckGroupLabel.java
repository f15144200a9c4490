/*
 * A field whose control is a row of check boxes, one per WidgetArgumentValue. Its value is a
 * string with one '0' or '1' per box, in child order.
 */
package melmevan.widget.label;

import melmevan.util.uid.WidgetArgument;
import melmevan.util.uid.WidgetArgumentValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Libellé et une case à cocher par valeur du WidgetArgument ; la valeur est une chaîne de "0"/"1",
 * un caractère par case dans l'ordre (ex. "0110").
 */
public class CheckGroupLabel extends WidgetLabel<Composite> {

	public CheckGroupLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);
	}

	@Override
	protected Composite createWidget(WidgetLabel<Composite> widgetLabel) {
		Composite c = new Composite(this, SWT.NONE);
		c.setLayout(new RowLayout());
		WidgetArgumentValue[] wavs = widgetArgument.getWidgetArgumentValue();
		if (wavs != null)
			for (WidgetArgumentValue wav : wavs) {
				Button b = new Button(c, SWT.CHECK);
				b.setText(wav.getLabel());
				b.setToolTipText(wav.getTooltips());
				// Each box re-fires Selection on the composite, so a listener that
				// WidgetLabel.addListener puts on the composite sees a click on any box.
				b.addListener(SWT.Selection, e -> c.notifyListeners(SWT.Selection, new Event()));
			}
		return c;
	}

	@Override
	public String getCurrentValue() {
		StringBuilder sb = new StringBuilder();
		// Every child is assumed to be a Button built by createWidget. With no values the result
		// is "".
		for (Control b : widget.getChildren())
			sb.append(((Button) b).getSelection() ? '1' : '0');
		return sb.toString();
	}

	@Override
	public void setCurrentValue(String s) {
		Control[] boutons = widget.getChildren();
		// A null s, characters beyond its end, or any character other than '1' leave a box
		// unchecked. For example, "1" on three boxes gives checked, unchecked, unchecked.
		for (int i = 0; i < boutons.length; i++)
			((Button) boutons[i]).setSelection(s != null && i < s.length() && s.charAt(i) == '1');
	}
}
