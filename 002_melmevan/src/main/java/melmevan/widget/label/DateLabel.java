package melmevan.widget.label;

import melmevan.ui.dialog.DialogUtil;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * Libellé et calendrier déroulant ; la valeur est la date AAAAMMJJ.
 */
public class DateLabel extends WidgetLabel<DateTime> {

	public DateLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);
	}

	@Override
	protected DateTime createWidget(WidgetLabel<DateTime> widgetLabel) {
		return new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
	}

	@Override
	public String getCurrentValue() {
		return DialogUtil.getDate(widget);
	}

	/**
	 * Une valeur de moins de 8 caractères remet la date du jour.
	 */
	@Override
	public void setCurrentValue(String s) {
		if (s == null || s.length() < 8)
			DialogUtil.setDefaultDate(widget);
		else
			DialogUtil.setDateYMD(widget, s);
	}
}
