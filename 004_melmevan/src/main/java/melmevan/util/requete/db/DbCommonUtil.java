package melmevan.util.requete.db;

import melmevan.util.StringUtils;

/**
 * Conversions des valeurs envoyées aux procédures : les booléens voyagent en "1" / "0".
 */
public class DbCommonUtil {

	public static String booleanIn(boolean b) {
		return b ? "1" : "0";
	}

	/**
	 * "true" / "1" donnent "1", "false" / "0" donnent "0" ; toute autre valeur (vide comprise) est
	 * envoyée telle quelle.
	 */
	public static String booleanConvert(String flag) {
		return StringUtils.isBoolean(flag) ? booleanIn(StringUtils.parseBoolean(flag)) : flag;
	}
}
