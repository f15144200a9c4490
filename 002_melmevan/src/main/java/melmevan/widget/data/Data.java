package melmevan.widget.data;

import org.eclipse.swt.widgets.Widget;

/**
 * Données attachées aux widgets par clé.
 */
public class Data {

	/**
	 * Texte d'info-bulle propre à un widget ou à une ligne de table (lu par TooltipsListener).
	 */
	public static final String TOOLTIPS = "melmevan.tooltips";

	public static void setData(Widget w, String key, Object value) {
		w.setData(key, value);
	}

	public static Object getData(Widget w, String key) {
		return w.getData(key);
	}
}
