package com.mirilio.tgs.swt.view;

/**
 * Action lancée sur les valeurs de colonnes d'une ligne supprimée ; créée par son nom de classe.
 */
public interface ICallBackTable {

	String[] getCols();

	void setCols(String[] cols);

	/**
	 * values : une valeur par colonne de getCols(), dans l'ordre.
	 */
	void callBack(String[] values);
}
