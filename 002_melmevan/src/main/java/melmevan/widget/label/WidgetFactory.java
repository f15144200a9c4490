/*
 * Turns a WidgetArgument into a concrete widget chosen by its type. A null type or a type with no
 * case returns null. Text and TextPassword both give a TextLabel, and DateText and DateTextNaiss
 * both give a DateTextLabel. Callers cast the result, as PeriodeLabel does for its status labels.
 */
package melmevan.widget.label;

import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.widgets.Composite;

public class WidgetFactory {
	public static IWidget<?> createIWidget(Composite parent,
			WidgetArgument widgetArgument) {
		WidgetArgument.Type type = widgetArgument.getType();
		
		if (type == null) {
			return null;
		}

		switch (type) {
		case CheckGroup:
			return new CheckGroupLabel(parent, widgetArgument);
		case CheckLabel:
			return new CheckLabel(parent, widgetArgument);
		case Combo:
			return new ComboLabel(parent, widgetArgument);
		case Date:
			return new DateLabel(parent, widgetArgument);
		case Periode:
			return new PeriodeLabel(parent, widgetArgument);
		case Radio:
			return new RadioLabel(parent, widgetArgument);
		case Text:
		case TextPassword:
			return new TextLabel(parent, widgetArgument);
		case DateText:
			return new DateTextLabel(parent, widgetArgument);
		case DateTextNaiss:
			return new DateTextLabel(parent, widgetArgument);
		case button:
			return new ButtonWidget(parent, widgetArgument, false);

		case Label:
			return new LabelLabel(parent, widgetArgument);
		}
		return null;
	}
}
