/*
 * Table label and colour provider for IModelLigne rows. Visible column numbers go through the
 * index array to the line's column. The text of that column goes through the converter stored at
 * the line's column number. The row background is looked up in the colour map by a status number.
 */
package com.mirilio.tgs.swt.view.provider;

import com.mirilio.tgs.base.model.IModelLigne;

import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Texte des colonnes visibles d'une IModelLigne (index : colonne de la ligne par colonne
 * visible), passé par le convertisseur de sa colonne ; fond de la ligne selon son état, lu dans
 * la colonne indexColor (sinon getStatus()).
 */
public class LabelProviderIModelLigne extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
	final int[] index;
	final int indexColor;
	final List<IConverter> converters;
	final Map<Integer, Color> colors;

	public LabelProviderIModelLigne(int[] index, int indexColor, List<IConverter> converters, Map<Integer, Color> colors) {
		this.index = index;
		this.indexColor = indexColor;
		this.converters = converters;
		this.colors = colors;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// A visible column past the end of index, or mapped to a negative number, shows an empty
		// cell.
		int i = columnIndex < index.length ? index[columnIndex] : -1;
		if (i < 0)
			return "";
		String s = ((IModelLigne) element).getModelElement(i);
		// Converters are looked up by the line column, not the visible one. With index {3, 0},
		// visible column 0 uses converters.get(3).
		IConverter c = i < converters.size() ? converters.get(i) : null;
		Object o = c == null ? s : c.convert(s);
		// A null element or a null conversion result shows as "".
		return o == null ? "" : o.toString();
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// Without a colour map, every row keeps the table's default background.
		if (colors == null || colors.isEmpty())
			return null;
		IModelLigne l = (IModelLigne) element;
		int status = l.getStatus();
		if (indexColor >= 0) {
			try {
				// For example, the text " 2 " gives status 2. Null or non-numeric text fails the
				// parse, and the row gets the default background.
				status = Integer.parseInt(l.getModelElement(indexColor).trim());
			} catch (RuntimeException e) {
				return null;
			}
		}
		// A status with no entry in the map also gives null, the default background.
		return colors.get(status);
	}
}
