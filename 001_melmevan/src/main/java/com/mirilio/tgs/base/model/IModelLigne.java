package com.mirilio.tgs.base.model;

import com.mirilio.tgs.base.model.IDataConstante.ModelElementData;

/**
 * Ligne de valeurs texte affichée par les vues de table.
 */
public interface IModelLigne {

	String getModelElement(int column);

	void setModelElement(int column, String s);

	ModelElementData getType(int column);

	IModelUpdate<IModelLigne> getModelUpdate();

	int getStatus();
}
