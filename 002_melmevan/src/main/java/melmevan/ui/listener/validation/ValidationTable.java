/*
 * Validation listener for a TableWidget: in check mode any checked item makes it VALID, otherwise
 * any selected row does; with none it is INCOMPLET, and getDescription gives the message for that
 * case.
 */
package melmevan.ui.listener.validation;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.widget.label.TableWidget;

import org.eclipse.swt.widgets.TableItem;

/**
 * Une table est valide quand une ligne est choisie (cochée en mode SWT.CHECK).
 */
public class ValidationTable implements IValidationListener {

	private final TableWidget table;

	public ValidationTable(TableWidget table) {
		this.table = table;
	}

	/**
	 * Document and value are ignored; the state comes only from the table widget.
	 */
	@Override
	public void setDocument(IDocument doc) {
	}

	@Override
	public void setValue(IValue v) {
	}

	@Override
	public Etat validation() {
		if (table.getUseCheck()) {
			for (TableItem item : table.getItems())
				if (item.getChecked())
					return Etat.VALID;
			return Etat.INCOMPLET;
		}
		return table.getSelectionCount() > 0 ? Etat.VALID : Etat.INCOMPLET;
	}

	@Override
	public String getDescription() {
		return "Aucune sélection";
	}
}
