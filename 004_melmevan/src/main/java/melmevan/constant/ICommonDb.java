package melmevan.constant;

/**
 * Constantes communes aux listes lues sur le serveur.
 */
public interface ICommonDb {

	/**
	 * Sens de tri d'une colonne (paramètre "tri" des listes).
	 */
	enum TRI {
		ASC, DESC
	}
}
