package melmevan.widget.data;

import melmevan.listener.element.IValue;
import melmevan.util.uid.AbstractLabel;
import melmevan.widget.label.IWidget;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Valeur d'un document tenue par un contrôle SWT.
 *
 * @param <T> type du contrôle
 */
public interface IWidgetValue<T extends Control> extends IValue, IWidget<T> {

	Point getLocation();

	AbstractLabel<?> getWidgetArgument();

	boolean isWidget();

	boolean forceFocus();

	boolean setFocus();
}
