package melmevan.util.formater;

import melmevan.util.StringUtils;

/**
 * Date saisie "JJ MM AAAA" (masque '#' pour les chiffres manquants) et date AAAAMMJJ. Un texte
 * sans espace ni '#' est déjà une date AAAAMMJJ et passe tel quel.
 */
public class FormaterDateUI extends Formater {

	public static final String VIDE = "## ## ####";

	/**
	 * "15 03 2024" donne "20240315" ; "15 ## ####" donne "######15" ; une autre longueur donne "".
	 */
	@Override
	public Object conversionFromString(String s) {
		s = StringUtils.cast(s);
		if (s.indexOf(' ') < 0 && !StringUtils.containSharp(s))
			return s;
		s = s.replace(" ", "");
		if (s.length() != 8)
			return "";
		return s.substring(4) + s.substring(2, 4) + s.substring(0, 2);
	}

	/**
	 * "20240315" donne "15 03 2024" ; vide donne le masque ; une autre longueur passe telle quelle.
	 */
	@Override
	public String conversionToString(Object o) {
		String s = StringUtils.cast(o);
		if (s.isEmpty())
			return VIDE;
		if (s.length() != 8)
			return s;
		return s.substring(6) + " " + s.substring(4, 6) + " " + s.substring(0, 4);
	}
}
