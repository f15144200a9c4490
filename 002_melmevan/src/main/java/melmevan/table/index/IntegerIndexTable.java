package melmevan.table.index;

import melmevan.table.IName;
import melmevan.table.Table;

/**
 * Code numérique vers position : "07" et "7" donnent la même position.
 */
public class IntegerIndexTable extends IndexTable<Integer, Integer> {

	public IntegerIndexTable(Table<?> table, IName code, IName position) {
		super(table, code, position);
	}

	@Override
	protected Integer key(String s) {
		return toInteger(s);
	}

	@Override
	protected Integer value(String s) {
		return toInteger(s);
	}
}
