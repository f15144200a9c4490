/*
 * Text label for date entry: a Verify listener built on the date pattern filters typing, plain
 * DateText fields also get date-format validation, and a "DATE" formatter is registered. When no
 * other tooltip exists, the tooltip shows the entered date in readable form.
 */
package melmevan.widget.label;

import melmevan.listener.element.PatternElement;
import melmevan.time.TimeManager;
import melmevan.ui.listener.PatternListener;
import melmevan.ui.listener.validation.ValidationDateFormat;
import melmevan.util.formater.FormaterDateUI;
import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class DateTextLabel extends TextLabel {

    public DateTextLabel(Composite parent, WidgetArgument wa) {
        super(parent, wa);

        // False only for an empty argument of type DateTextNaiss; the PatternListener receives
        // this flag.
        boolean flag = !wa.isEmpty() || wa.getType() != WidgetArgument.Type.DateTextNaiss;
        addWidgetListener(SWT.Verify, patternlistener = new PatternListener(this, flag, PatternElement.PATTERN_DATE));
        if (wa.getType() == WidgetArgument.Type.DateText)
            addValidationListener(new ValidationDateFormat());

        registerFormater("DATE", new FormaterDateUI());
    }

    @Override
    public String getCurrentTooltips(Point p, Widget w) {
        String s = super.getCurrentTooltips(p, w);
        // Falls back to the readable date only when the inherited tooltip is empty and the DATE
        // value passes FORMAT_DATE validation.
        if (s == null || s.length() == 0) {
            String date = (String) getCurrentValue("DATE");
            if (date != null && TimeManager.FORMAT_DATE.valideDate(date))
                return TimeManager.FORMAT_DATE.conversion(date,
                        TimeManager.FORMAT_DATE_LISIBLE);
        }
        return s;
    }
}
