package melmevan.table;

/**
 * Table de résultat d'une lecture sur le serveur, colonnes "TABLE:Colonne".
 */
public class TableDb<T> extends TableLocal<T> {

	public TableDb(String... entete) {
		super(entete);
	}
}
