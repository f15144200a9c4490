package melmevan.ligne;

public class LigneUtil {
	/**
	 * Nom d'une colonne ou d'un identifiant pour l'affichage : en nom court, le prefixe "table:" est
	 * retire ("client:Nom" donne "Nom").
	 */
	public static String convert(String identifier, boolean shortname) {
		if (!shortname || identifier == null)
			return identifier;
		return identifier.substring(identifier.indexOf(':') + 1);
	}
}
