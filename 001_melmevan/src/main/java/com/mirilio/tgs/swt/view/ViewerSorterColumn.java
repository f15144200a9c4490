/*
 * Orders IModelLigne rows by a single model element, ascending or descending, for column-header
 * sorting. UpdateTableViewIModelLigne creates one per column with that column's provider index and
 * type, and a null type falls back to StringColumn.
 */
package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.model.IDataConstante.ModelElementData;
import com.mirilio.tgs.base.model.IModelLigne;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class ViewerSorterColumn extends ViewerSorter {
	int colindex = 0;
	/**
	 * 1 means ascending and -1 descending. changeDirection flips the sign, and getSortDirection
	 * maps it to SWT.UP or SWT.DOWN.
	 */
	int sortDirection = 1;
	ModelElementData type;
	public ViewerSorterColumn(int colindex) {
		this.colindex = colindex;
		type=ModelElementData.StringColumn;
	}

	public ViewerSorterColumn(int colindex, ModelElementData type) {
		this.colindex = colindex;
		this.type=type==null?ModelElementData.StringColumn:type;
	}
	
	public void changeDirection() {
		sortDirection *= -1;
	}

	public int getSortDirection() {
		return sortDirection == 1 ? SWT.UP : SWT.DOWN;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		// A null row compares as equal to anything.
		if (e1 == null || e2 == null)
			return 0;
		IModelLigne l1 = (IModelLigne) e1;
		IModelLigne l2 = (IModelLigne) e2;
		switch (type) {
			case NumberColumn:
			case KeyColumn:
				// Number and key columns compare as integers, so "3" against "12" gives -9 when
				// ascending. Other columns compare as text, where "10" sorts before "9".
				return sortDirection
						* (Integer.valueOf(l1.getModelElement(colindex)) - Integer.valueOf(l2.getModelElement(colindex)));
			default:
				return sortDirection * l1.getModelElement(colindex).compareTo(l2.getModelElement(colindex));
		}

	}
}
