package melmevan.monitor.ui.model.table;

/**
 * Enregistre la ligne par son TableProvider (saveModelLigne).
 */
public class TableModelUpdate extends AbstractTableModelUpdate {

	public TableModelUpdate(TableProvider.ModelLigneTable ligne, String id) {
		super(ligne, id);
	}

	@Override
	protected void save() {
		ligne.getTableProvider().saveModelLigne(ligne);
	}
}
