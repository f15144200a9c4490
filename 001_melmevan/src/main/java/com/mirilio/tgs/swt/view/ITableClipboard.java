package com.mirilio.tgs.swt.view;

import java.util.List;

/**
 * Sélection d'une vue de table, pour le presse-papiers.
 */
public interface ITableClipboard {

	void callbackSelectAll();

	List<Object> getAllElements();

	List<Object> getSelectedElements();
}
