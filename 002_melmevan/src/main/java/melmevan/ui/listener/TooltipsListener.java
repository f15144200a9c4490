package melmevan.ui.listener;

import melmevan.widget.data.Data;
import melmevan.widget.label.WidgetLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Info-bulle calculée au survol : le texte Data.TOOLTIPS de la ligne de table ou du contrôle
 * survolé, sinon celui que donne le widget propriétaire.
 */
public final class TooltipsListener implements Listener {

	private static final String INSTALLE = "melmevan.tooltipslistener";

	private final Control control;
	private final WidgetLabel<?> owner;

	private TooltipsListener(Control control, WidgetLabel<?> owner) {
		this.control = control;
		this.owner = owner;
	}

	/**
	 * Un seul écouteur par contrôle : un second appel ne fait rien.
	 */
	public static void create(Control control, WidgetLabel<?> owner) {
		if (control.getData(INSTALLE) != null)
			return;
		control.setData(INSTALLE, Boolean.TRUE);
		TooltipsListener l = new TooltipsListener(control, owner);
		control.addListener(SWT.MouseHover, l);
		control.addListener(SWT.MouseMove, l);
	}

	@Override
	public void handleEvent(Event e) {
		Point p = new Point(e.x, e.y);
		Widget w = control;
		if (control instanceof Table) {
			TableItem item = ((Table) control).getItem(p);
			if (item == null)
				return;
			w = item;
		}
		Object data = Data.getData(w, Data.TOOLTIPS);
		String text = data != null ? data.toString() : owner != null ? owner.getCurrentTooltips(p, control) : null;
		if (text == null)
			text = "";
		if (!text.equals(control.getToolTipText()))
			control.setToolTipText(text);
	}
}
