/*
 * Maps the integer read in the position column to the raw text of the code column, keeping the
 * first row for a repeated position.
 */
package melmevan.table.index;

import melmevan.table.IName;
import melmevan.table.Table;

/**
 * Position vers code.
 */
public class IntegerStringIndexTable extends IndexTable<Integer, String> {

	public IntegerStringIndexTable(Table<?> table, IName position, IName code) {
		super(table, position, code);
	}

	@Override
	protected Integer key(String s) {
		return toInteger(s);
	}

	@Override
	protected String value(String s) {
		return s;
	}

	/**
	 * Looks up by a boxed primitive instead of going through toString and trimming as get(Object)
	 * does.
	 */
	public String get(int position) {
		return map.get(position);
	}
}
