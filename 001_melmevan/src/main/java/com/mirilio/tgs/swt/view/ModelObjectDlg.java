package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.swt.databinding.BindingFactory;
import com.renrovan.swt.dialog.BasicDialog;
import com.renrovan.swt.dialog.DialogUtil;
import com.renrovan.ui.view.option.OptionModelView;

import org.eclipse.core.databinding.AggregateValidationStatus;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialogue d'édition d'un modèle : les widgets sont liés aux propriétés du modèle (bindValues des
 * sous-classes, puis super.bindValues()) ; OK n'est permis que si toutes les valeurs sont
 * valides, la barre d'état dit la première erreur.
 */
public abstract class ModelObjectDlg<T extends ModelObject> extends BasicDialog {
	protected T modelObject;
	private Color bgColor;
	private OptionModelView.OptionModelViewProperties option;
	private BindingFactory bindingFactory;
	private int res;

	public ModelObjectDlg(Shell parent, String title) {
		super(parent, title, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
	}

	public void setModel(T model) {
		this.modelObject = model;
	}

	public T getModel() {
		return modelObject;
	}

	public Color getBgColor() {
		return bgColor == null ? DialogUtil.getColor(DialogUtil.BLANC) : bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public void setOption(OptionModelView.OptionModelViewProperties option) {
		this.option = option;
	}

	/**
	 * Action rangée dans les options sous le nom de ModelObjectDlg ; null sans option.
	 */
	public MODEL_ACTION getAction() {
		return option == null ? null : option.getAction(ModelObjectDlg.class.getName());
	}

	public Label getStatusLabel() {
		return statusBar;
	}

	public BindingFactory createBindingDialog() {
		bindingFactory = new BindingFactory(new DataBindingContext(), modelObject);
		return bindingFactory;
	}

	@Override
	protected void initValues() {
		composite.setBackground(getBgColor());
	}

	/**
	 * L'état de toutes les liaisons commande OK et la barre d'état.
	 */
	@Override
	protected void bindValues() {
		if (bindingFactory == null)
			return;
		AggregateValidationStatus status = new AggregateValidationStatus(bindingFactory.getContext(), AggregateValidationStatus.MAX_SEVERITY);
		status.addValueChangeListener(e -> showStatus(e.diff.getNewValue()));
		showStatus(status.getValue());
		shell.addDisposeListener(e -> bindingFactory.getContext().dispose());
	}

	/**
	 * Les valeurs des widgets passent au modèle ; Annuler le laisse tel quel.
	 */
	@Override
	public void okPressed() {
		if (bindingFactory != null)
			bindingFactory.getContext().updateModels();
		super.okPressed();
	}

	private void showStatus(IStatus st) {
		if (btnOK != null && !btnOK.isDisposed())
			btnOK.setEnabled(st.isOK());
		if (statusBar != null && !statusBar.isDisposed())
			statusBar.setText(st.isOK() ? "" : st.getMessage());
	}

	/**
	 * Ouvre le dialogue et attend sa fermeture, dans le Realm de l'affichage.
	 *
	 * @return 1 quand il est fermé par OK, 0 sinon
	 */
	public int run(Display display) {
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> res = open(true) == SWT.OK ? 1 : 0);
		return res;
	}

	public int getResult() {
		return res;
	}
}
