package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.model.IModelLigne;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Garde les lignes dont chaque colonne donnée vaut la valeur de même rang ; une colonne inconnue
 * (-1) ne filtre pas.
 */
public class ViewerFilterSelectColumn extends ViewerFilter {
	final int[] colIndex;
	final String[] values;

	public ViewerFilterSelectColumn(int[] colIndex, String[] values) {
		this.colIndex = colIndex;
		this.values = values;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		IModelLigne l = (IModelLigne) element;
		for (int i = 0; i < colIndex.length && i < values.length; i++) {
			if (colIndex[i] >= 0 && !String.valueOf(values[i]).equals(l.getModelElement(colIndex[i])))
				return false;
		}
		return true;
	}
}
