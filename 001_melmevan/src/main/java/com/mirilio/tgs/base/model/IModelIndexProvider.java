package com.mirilio.tgs.base.model;

public interface IModelIndexProvider {

	/**
	 * @return l'index de la colonne, -1 si elle n'existe pas
	 */
	int getIndex(String col);
}
