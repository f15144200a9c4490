package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.model.IModelLigne;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Garde les lignes dont la date (colonne colDate, "yyyyMMdd...") est à la date du filtre ou
 * après ; sans date ou sans colonne, toutes.
 */
public class ViewerFilterDateEffet extends ViewerFilter {
	final String colDate;
	int index = -1;
	String date = "";
	String notified = "";
	boolean current;

	public ViewerFilterDateEffet(String colDate) {
		this.colDate = colDate;
	}

	/**
	 * Vrai : le filtre s'applique dès l'ouverture de la vue.
	 */
	public void setCurrent(boolean current) {
		this.current = current;
	}

	public boolean isCurrent() {
		return current;
	}

	/**
	 * Date de départ ; vide : aucune.
	 */
	public void setDebut(String debut) {
		if (debut != null && !debut.isEmpty())
			date = debut;
	}

	public String getColDate() {
		return colDate;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setDate(String date) {
		this.date = date == null ? "" : date;
	}

	/**
	 * @return la date si elle a changé depuis l'appel précédent, "" sinon
	 */
	public String updateDate() {
		if (date.equals(notified))
			return "";
		notified = date;
		return date;
	}

	/**
	 * @return la plus petite date non vide de la colonne index, sur 8 caractères ; "" sans date
	 */
	public String getLowestDate(List<? extends IModelLigne> lst, int index) {
		String low = "";
		if (index < 0 || lst == null)
			return low;
		for (IModelLigne l : lst) {
			String s = l.getModelElement(index);
			if (s == null || s.length() < 8)
				continue;
			s = s.substring(0, 8);
			if (low.isEmpty() || s.compareTo(low) < 0)
				low = s;
		}
		return low;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (index < 0 || date.isEmpty())
			return true;
		String s = ((IModelLigne) element).getModelElement(index);
		return s != null && s.compareTo(date) >= 0;
	}
}
