package melmevan.table.util;

/**
 * Donnee mise en forme par un IFormat (FormatLigne) : groupe de donnees ou ligne de table.
 */
public interface IFormatable {
	/**
	 * @return le texte de detail (infobulle), "identifiant = valeur" par ligne
	 */
	String toDataString(int mod, boolean shortname);
}
