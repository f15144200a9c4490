package melmevan.util.formater;

import melmevan.util.StringUtils;

/**
 * Formater qui cherche des lignes par comparaison de textes.
 */
public abstract class AbstractTableFormater extends Formater {

	public boolean compare(String s, Object o) {
		return o != null && StringUtils.equals(s, StringUtils.cast(o));
	}
}
