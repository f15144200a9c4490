package melmevan.util.formater;

import melmevan.util.StringUtils;

/**
 * Case à cocher : "1"/"0" d'un côté, "true"/"false" de l'autre.
 */
public class Formater01 extends Formater {

	@Override
	public Object conversionFromString(String s) {
		return StringUtils.parseBoolean(s) ? "1" : "0";
	}

	@Override
	public String conversionToString(Object o) {
		return Boolean.toString(StringUtils.parseBoolean(StringUtils.cast(o)));
	}
}
