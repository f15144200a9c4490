/*
 * A field with a single check box whose value is "1" when checked and "0" otherwise.
 */
package melmevan.widget.label;

import melmevan.util.StringUtils;
import melmevan.util.formater.Formater01;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Libellé et case à cocher ; la valeur est "1" cochée, "0" sinon ("01" : formater 0/1).
 */
public class CheckLabel extends WidgetLabel<Button> {

	public CheckLabel(Composite parent, WidgetArgument wa) {
		super(parent, wa);
		// Runs after the base constructor has filled the formater map, so it replaces any "01"
		// entry taken from the WidgetArgument or its patterns.
		registerFormater("01", new Formater01());
	}

	@Override
	protected Button createWidget(WidgetLabel<Button> widgetLabel) {
		return new Button(this, SWT.CHECK);
	}

	@Override
	public String getCurrentValue() {
		return widget.getSelection() ? "1" : "0";
	}

	@Override
	public void setCurrentValue(String s) {
		widget.setSelection(StringUtils.parseBoolean(s));
	}
}
