package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;

/**
 * Dit si une action du menu est permise sur une ligne ; créée par son nom de classe.
 */
public interface IEnableTable {

	void setData(String colParent, String colChild);

	boolean enable(MODEL_ACTION action, Object element);
}
