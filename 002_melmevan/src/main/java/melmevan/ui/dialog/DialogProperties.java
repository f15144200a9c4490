package melmevan.ui.dialog;

import melmevan.core.property.MyProperties;
import melmevan.util.StringUtils;

/**
 * Réglages des boites de dialogue (propriété système, puis variable d'environnement).
 */
public class DialogProperties extends MyProperties {

	public static final String COUNT_PAGES = "countPages";

	/**
	 * Les listes paginées comptent-elles toutes leurs lignes (défaut : non).
	 */
	public static boolean getPropertyCountPages() {
		return StringUtils.parseBoolean(getProperty(COUNT_PAGES, "0"));
	}
}
