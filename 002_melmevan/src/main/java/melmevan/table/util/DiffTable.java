package melmevan.table.util;

import melmevan.table.Table;

/**
 * Comparaison de deux tables.
 */
public class DiffTable {

	/**
	 * Vrai quand les tables diffèrent : entête, nombre de lignes ou une valeur.
	 */
	public static boolean diff(Table<?> t1, Table<?> t2) {
		if (t1.lineLength() != t2.lineLength() || t1.size() != t2.size())
			return true;
		for (int c = 0; c < t1.lineLength(); c++) {
			if (!t1.getEntete(c).equals(t2.getEntete(c)))
				return true;
		}
		for (int l = 0; l < t1.size(); l++) {
			if (!Table.equals(t1.getLignes(l), t2.getLignes(l)))
				return true;
		}
		return false;
	}
}
