package melmevan.monitor.table;

/**
 * Commandes de copie de tables par le serveur de donnees.
 */
public class CopyTable {

	public static final String FONCTION = "fnc:CopyTable";

	/**
	 * Copie de la table envoyee avec la commande dans la table table, par la requete de
	 * configuration config ; where restreint les lignes remplacees, mode U met a jour les lignes de
	 * meme cle (premiere colonne) et ajoute les autres.
	 */
	public static String functionCopy_Cmd(String config, String table, String where, String mode) {
		return new StringBuilder(FONCTION).append("^Config=").append(config).append("^Table=").append(table).append("^Where=")
				.append(where).append("^Mode=").append(mode).toString();
	}
}
