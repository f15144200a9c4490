package melmevan.util.formater;

import melmevan.util.StringUtils;

/**
 * Période saisie "JJ MM AAAA-JJ MM AAAA" et période "AAAAMMJJ-AAAAMMJJ", date par date comme
 * FormaterDateUI.
 */
public class FormaterPeriodeUI extends Formater {

	private final FormaterDateUI date = new FormaterDateUI();

	@Override
	public Object conversionFromString(String s) {
		String[] p = StringUtils.cast(s).split("-", -1);
		if (p.length != 2)
			return "";
		return date.conversionFromString(p[0]) + "-" + date.conversionFromString(p[1]);
	}

	@Override
	public String conversionToString(Object o) {
		String[] p = StringUtils.cast(o).split("-", -1);
		if (p.length != 2)
			return FormaterDateUI.VIDE + "-" + FormaterDateUI.VIDE;
		return date.conversionToString(p[0]) + "-" + date.conversionToString(p[1]);
	}
}
