package melmevan.widget.label;

import melmevan.listener.Etat;
import melmevan.ui.dialog.DialogUtil;
import melmevan.ui.listener.PatternListener;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Libellé et zone de texte d'une ligne (masquée pour TextPassword). Le texte est noir s'il est
 * valide, orange s'il est incomplet, rouge s'il est faux.
 */
public class TextLabel extends WidgetLabel<Text> {

	protected PatternListener patternlistener;

	public TextLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);
		if (wa.getSizeMax() > 0 && wa.getPatternElements().length == 0)
			widget.setTextLimit(wa.getSizeMax());
	}

	@Override
	protected Text createWidget(WidgetLabel<Text> widgetLabel) {
		int style = SWT.SINGLE | SWT.BORDER;
		if (widgetArgument.isPassword())
			style |= SWT.PASSWORD;
		if (widgetArgument.getNumberFormat() != null)
			style |= SWT.RIGHT;
		return new Text(this, style);
	}

	public Text getText() {
		return widget;
	}

	public void setEditable(boolean editable) {
		widget.setEditable(editable);
	}

	/**
	 * Occupe la largeur du parent, à offset pixels des bords et du haut.
	 */
	public void setLayoutData(int offset) {
		DialogUtil.layout(this, offset);
	}

	@Override
	public String getCurrentValue() {
		return widget.getText();
	}

	@Override
	public void setCurrentValue(String s) {
		widget.setText(s == null ? "" : s);
	}

	@Override
	public Etat isValid() {
		Etat etat = super.isValid();
		if (!widget.isDisposed())
			widget.setForeground(DialogUtil.getColor(etat == Etat.VALID ? DialogUtil.NOIR
					: etat.isFaux() ? DialogUtil.ROUGE : DialogUtil.ORANGE));
		return etat;
	}
}
