package com.mirilio.tgs.swt.view.option;

import com.mirilio.tgs.base.model.IDataConstante;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.swt.view.ICallBackTable;
import com.mirilio.tgs.swt.view.IEnableTable;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.mirilio.tgs.swt.view.RunModelUpdate;
import com.renrovan.ui.view.option.IOptionConstante;
import com.renrovan.ui.view.option.IOptionTableViewProperties;

import java.util.Map;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Extends the table view properties with SWT-side settings (model dialog, row colours, viewer
 * filter, option callbacks). Each setting is stored as a string property and rebuilt when its
 * getter is called.
 */
public interface IOptionSWTTableView extends IOptionTableViewProperties {

	/**
	 * Ajout modelDialog par operation
	 * 
	 */
	public IOptionSWTTableView setModelDialogClass(Class<? extends ModelObjectDlg<?>> modeldlgclazz, Class<? extends ModelObject> modelclazz, String titre);

	/**
	 * Retourne la ModelDialog grace aux properties model.class, modeldialog.class
	 * et modeldialog.titre ; null si aucune modeldialog.class n'est definie
	 */
	public RunModelUpdate getModelDialog();
	
	/**
	 * Affichage ligne par couleur
	 * @param rgb
	 * @param clazz
	 * @param lststatus
	 */
	public <E extends Enum<E> & IDataConstante.IENUM_STATUS> IOptionSWTTableView setLigneColor(RGB rgb,Class<E> clazz, Enum<? extends E>... lststatus) ;
	
	/**
	 * Keyed by each status's getStatus() value. Empty when no row colour class has been set.
	 */
	public Map<Integer, Color> getLigneColorMap();
	
	void setViewerFilter(Class<? extends ViewerFilter> viewfilterclazz);
	/**
	 * Returns null when no filter class has been set.
	 */
	ViewerFilter getViewerFilter();
	
	public Map<IOptionConstante.TABLE_OPT, ICallBackTable> getTableOptCallbacks();
	public Map<IOptionConstante.TABLE_OPT, IEnableTable> getTableOptEnable();
}
