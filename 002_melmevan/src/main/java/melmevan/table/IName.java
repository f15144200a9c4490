package melmevan.table;

/**
 * Objet nommé : nom d'une colonne de table ou d'un fichier CSV.
 */
public interface IName {

	/** @return le nom */
	String getName();
}
