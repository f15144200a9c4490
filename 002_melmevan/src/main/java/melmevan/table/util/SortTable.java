/*
 * Sorts table rows into a new TableLocal using comparators over ILigne. ComparatorCol orders rows
 * by one named column, numerically or as text, ascending or descending. ComparatorCols chains
 * several comparators so that later ones only break ties. The sort methods copy the rows into a
 * list and sort it with Collections.sort, which is stable, so equal rows keep their input order.
 * They then rebuild a table from a copy of the header and leave the input table unchanged.
 */
package melmevan.table.util;

import melmevan.constant.ICommonDb;
import melmevan.table.IFiltering;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortTable {

	public static class ComparatorCol implements Comparator<ILigne<?>> {
		/**
		 * 1 sorts ascending and -1 descending; a TRI value other than ASC or DESC keeps ascending.
		 */
		int order = 1;

		String col = "";

		private boolean isnum;

		public ComparatorCol(String col, ICommonDb.TRI tri, boolean isnum) {
			this.col = col;
			this.isnum = isnum;
			switch (tri) {
			case DESC:
				this.order = -1;
				break;
			case ASC:
				this.order = 1;
				break;
			default:
				break;
			}
		}

		/*
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(ILigne<?> o1, ILigne<?> o2) {
			// Numeric mode orders by Integer.compare of getValueInt. Text mode uses String.compareTo,
			// so "10" sorts before "9".
			return this.isnum ? this.order
					* Integer.compare(o1.getValueInt(this.col), o2.getValueInt(this.col))
					: this.order
							* o1.getValueString(this.col).compareTo(
									o2.getValueString(this.col));
		}

	}

	/**
	 * Compare successivement avec chaque comparateur jusqu'au premier
	 * resultat non nul.
	 */
	public static class ComparatorCols implements Comparator<ILigne<?>> {

		/**
		 * Comparators are applied in array order, so the first entry is the primary sort key.
		 */
		Comparator<ILigne<?>>[] tcomp;

		public ComparatorCols(Comparator<ILigne<?>>[] tcomp) {
			this.tcomp = tcomp;
		}

		/*
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(ILigne<?> o1, ILigne<?> o2) {
			// An empty array, or a tie on every comparator, gives 0.
			int r = 0;
			for (Comparator<ILigne<?>> c : tcomp) {
				r = c.compare(o1, o2);
				if (r != 0)
					return r;
			}
			return r;
		}

	}

	public static Table<?> sort(Table<?> tin, Comparator<ILigne<?>> comp) {
		// The rows are gathered into a list so they can be reordered without touching tin.
		List<ILigne<?>> lstin = new ArrayList<>();
		for (ILigne<?> lfilter : tin.getLignes()) {
			lstin.add(lfilter);
		}
		Collections.sort(lstin, comp);
		Table<?> tsort = new TableLocal<>(tin.copieEntete());
		for (int n = 0; n < lstin.size(); n++) {
			ILigne<?> lin = lstin.get(n);
			// Each sorted row is recreated in the new table from its getLigne values.
			tsort.createLine(lin.getLigne());
		}
		return tsort;
	}

	public static Table<?> sort(Table<?> tin, Comparator<ILigne<?>> comp,
			IFiltering filter) {
		List<ILigne<?>> lstin = new ArrayList<>();
		// Only rows that getLignes(filter) returns reach the sort, so the result can have fewer
		// rows than tin.
		for (ILigne<?> lfilter : tin.getLignes(filter)) {
			lstin.add(lfilter);
		}
		Collections.sort(lstin, comp);
		Table<?> tsort = new TableLocal<>(tin.copieEntete());
		for (int n = 0; n < lstin.size(); n++) {
			ILigne<?> lin = lstin.get(n);
			tsort.createLine(lin.getLigne());
		}
		return tsort;
	}
}
