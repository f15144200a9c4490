package melmevan.table;

/**
 * Filtre de lignes : update est appelé une fois avant de tester les lignes, filter accepte ou refuse
 * chaque ligne.
 */
public interface IFiltering {

	/** Mise à jour du filtre avant le parcours des lignes. */
	void update();

	/**
	 * @param ligne Ligne à tester
	 * @return vrai si la ligne est retenue
	 */
	boolean filter(ILigne<?> ligne);
}
