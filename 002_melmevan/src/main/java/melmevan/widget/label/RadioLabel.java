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
 * Libellé et un bouton radio par valeur du WidgetArgument ; la valeur est celle du bouton choisi,
 * "" sans choix.
 */
public class RadioLabel extends WidgetLabel<Composite> {

	private WidgetArgumentValue[] wavs;

	public RadioLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);
	}

	@Override
	protected Composite createWidget(WidgetLabel<Composite> widgetLabel) {
		wavs = widgetArgument.getWidgetArgumentValue();
		Composite c = new Composite(this, SWT.NONE);
		c.setLayout(new RowLayout());
		if (wavs != null)
			for (WidgetArgumentValue wav : wavs) {
				Button b = new Button(c, SWT.RADIO);
				b.setText(wav.getLabel());
				b.setToolTipText(wav.getTooltips());
				b.addListener(SWT.Selection, e -> c.notifyListeners(SWT.Selection, new Event()));
			}
		return c;
	}

	@Override
	public String getCurrentValue() {
		Control[] boutons = widget.getChildren();
		for (int i = 0; i < boutons.length; i++)
			if (((Button) boutons[i]).getSelection())
				return wavs[i].getValue();
		return "";
	}

	/**
	 * Choisit le bouton dont la valeur ou le libellé égale s ; aucun sinon.
	 */
	@Override
	public void setCurrentValue(String s) {
		int index = wavs == null ? -1 : WidgetArgumentValue.index(s, wavs);
		Control[] boutons = widget.getChildren();
		for (int i = 0; i < boutons.length; i++)
			((Button) boutons[i]).setSelection(i == index);
	}
}
