package com.mirilio.tgs.swt.view;

import java.util.List;

/**
 * Export texte des lignes d'une vue.
 */
public interface IExportTableView {

	List<Object> getAllElements();

	void exportAsString(List<Object> lstElements, StringBuilder sb);
}
