package melmevan.util.formater;

import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.util.IFormat;

/**
 * Colonne col de la ligne dont la clé formatée égale la valeur, et inversement.
 */
public class FormaterTable extends AbstractTableFormater {

	private final Table<?> table;
	private final int col;
	private final IFormat keyFormat;

	public FormaterTable(Table<?> table, int col, IFormat keyFormat) {
		this.table = table;
		this.col = col;
		this.keyFormat = keyFormat;
	}

	/**
	 * Clé vers colonne ; null quand aucune ligne n'a cette clé.
	 */
	@Override
	public Object conversionFromString(String key) {
		for (ILigne<?> l : table.getLignes())
			if (compare(keyFormat.format(l), key))
				return l.getValueString(col);
		return null;
	}

	/**
	 * Colonne vers clé ; null quand aucune ligne n'a cette valeur.
	 */
	@Override
	public String conversionToString(Object o) {
		for (ILigne<?> l : table.getLignes())
			if (compare(l.getValueString(col), o))
				return keyFormat.format(l);
		return null;
	}
}
