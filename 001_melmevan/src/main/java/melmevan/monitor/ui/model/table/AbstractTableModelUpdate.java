package melmevan.monitor.ui.model.table;

import com.mirilio.tgs.base.model.IModelLigne;
import com.mirilio.tgs.base.model.IModelUpdate;

/**
 * Lecture et enregistrement d'une ligne d'un TableProvider, sous l'identifiant de sa table. Les
 * sous-classes sont créées par TableProvider avec ce constructeur (ModelLigneTable, String).
 */
public abstract class AbstractTableModelUpdate implements IModelUpdate<IModelLigne> {
	protected final TableProvider.ModelLigneTable ligne;
	protected final String id;

	public AbstractTableModelUpdate(TableProvider.ModelLigneTable ligne, String id) {
		this.ligne = ligne;
		this.id = id;
	}

	@Override
	public IModelLigne getModel() {
		return ligne;
	}

	/**
	 * Les valeurs d'une autre ligne sont d'abord recopiées dans la ligne, puis elle est enregistrée.
	 */
	@Override
	public void updateModel(IModelLigne model) throws Exception {
		if (model != ligne) {
			for (int i = 0; i < ligne.getTableProvider().getEntetes().length; i++)
				ligne.setModelElement(i, model.getModelElement(i));
		}
		save();
	}

	protected abstract void save() throws Exception;
}
