package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;
import com.mirilio.tgs.base.model.IModelLigne;
import com.mirilio.tgs.base.model.IModelLigneProvider;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.swt.view.listener.IUpdateListener;
import com.renrovan.ui.core.converter.BindingConverters;
import com.renrovan.ui.view.option.OptionModelView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Lance le dialogue de modèle d'une action sur des lignes : la ligne devient un modèle
 * (lineToModel), le dialogue l'édite, puis le modèle est réécrit dans la ligne (modelToLine) ;
 * une création ajoute une ligne au fournisseur. Les écouteurs sont prévenus après chaque
 * changement.
 */
public class RunModelUpdate {
	@SuppressWarnings("rawtypes")
	Class<? extends ModelObjectDlg> dlgClazz;
	Class<? extends ModelObject> modelClazz;
	String titre;
	IConverter lineToModel;
	IConverter modelToLine;
	IModelLigneProvider provider;
	Object selectedElement;
	List<Object> listElement = new ArrayList<>();
	MODEL_ACTION action;
	List<IUpdateListener> listeners = new ArrayList<>();
	ModelObjectDlg<ModelObject> dlg;
	ModelObject model;

	@SuppressWarnings("rawtypes")
	public void setDialogParams(Class<? extends ModelObjectDlg> dlgClazz, Class<? extends ModelObject> modelClazz, String titre, IConverter lineToModel,
			IConverter modelToLine) {
		this.dlgClazz = dlgClazz;
		this.modelClazz = modelClazz;
		this.titre = titre;
		this.lineToModel = lineToModel;
		this.modelToLine = modelToLine;
	}

	public void setSelectedElement(Object selectedElement) {
		this.selectedElement = selectedElement;
	}

	public void setListElement(List<Object> listElement) {
		this.listElement = listElement;
	}

	public void setModelAction(MODEL_ACTION action) {
		this.action = action;
	}

	public void setUpdateListener(List<IUpdateListener> listeners) {
		this.listeners = listeners;
	}

	public void prepareConverters(IModelLigneProvider provider) {
		this.provider = provider;
		if (lineToModel instanceof BindingConverters.ModelLigneConverter)
			((BindingConverters.ModelLigneConverter) lineToModel).setProvider(provider);
		if (modelToLine instanceof BindingConverters.ModelObjectConverter)
			((BindingConverters.ModelObjectConverter) modelToLine).setProvider(provider);
	}

	/**
	 * Construit le dialogue (constructeur (Shell, String), sur la fenêtre active) et son modèle :
	 * nouveau pour une création, tiré de la ligne choisie sinon.
	 */
	@SuppressWarnings("unchecked")
	public void prepareDialog() {
		dlg = BindingConverters.createClass(dlgClazz, new Class<?>[] { Shell.class, String.class }, Display.getDefault().getActiveShell(), titre);
		model = action == MODEL_ACTION.CREATE || selectedElement == null ? BindingConverters.createClass(modelClazz, new Class<?>[0])
				: (ModelObject) lineToModel.convert(selectedElement);
		if (dlg == null || model == null)
			return;
		dlg.setModel(model);
		dlg.setOption(new OptionModelView.OptionModelViewProperties().registerActionProperty(ModelObjectDlg.class.getName(), action));
	}

	/**
	 * @return 1 quand le dialogue est validé et la ligne écrite, 0 sinon
	 */
	public int runDialog() {
		if (dlg == null || model == null || dlg.run(Display.getDefault()) != 1)
			return 0;
		IModelLigne l = action == MODEL_ACTION.CREATE ? null : (IModelLigne) selectedElement;
		if (modelToLine instanceof BindingConverters.ModelObjectConverter)
			((BindingConverters.ModelObjectConverter) modelToLine).setLigne(l);
		l = (IModelLigne) modelToLine.convert(model);
		try {
			if (l != null && l.getModelUpdate() != null)
				l.getModelUpdate().updateModel(l);
		} catch (Exception e) {
			e.printStackTrace();
			notifyListeners();
			Shell shell = Display.getDefault().getActiveShell();
			if (shell != null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setText(titre == null ? "" : titre);
				box.setMessage(String.valueOf(e.getMessage()));
				box.open();
			}
			return 0;
		}
		notifyListeners();
		return 1;
	}

	/**
	 * Suppression des lignes de la liste : elles sont retirées du fournisseur.
	 *
	 * @return 1 quand des lignes ont été retirées
	 */
	public int runBatch() {
		if (action != MODEL_ACTION.DELETE || provider == null || listElement.isEmpty())
			return 0;
		try {
			provider.getModelLigne().removeAll(listElement);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		notifyListeners();
		return 1;
	}

	private void notifyListeners() {
		for (IUpdateListener l : listeners)
			l.notifyUI(1);
	}
}
