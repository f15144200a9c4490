/*
 * Maps the exact text of the code column, spaces included, to the position column's integer, which
 * is null when that text isn't a number.
 */
package melmevan.table.index;

import melmevan.table.IName;
import melmevan.table.Table;

/**
 * Code texte vers position.
 */
public class StringIntegerIndexTable extends IndexTable<String, Integer> {

	public StringIntegerIndexTable(Table<?> table, IName code, IName position) {
		super(table, code, position);
	}

	@Override
	protected String key(String s) {
		return s;
	}

	@Override
	protected Integer value(String s) {
		return toInteger(s);
	}
}
