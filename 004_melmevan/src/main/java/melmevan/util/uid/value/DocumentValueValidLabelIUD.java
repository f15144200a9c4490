package melmevan.util.uid.value;

import melmevan.document.IDocument;
import melmevan.util.uid.IValidLabel;
import melmevan.util.uid.WidgetArgument;

/**
 * Valeur d'un champ dont le message d'erreur est affiché comme libellé (WidgetArgument avec
 * setFSEMessage(true)).
 */
public class DocumentValueValidLabelIUD extends DocumentValueIUD implements IValidLabel {

	public DocumentValueValidLabelIUD(WidgetArgument wa, IDocument doc) {
		super(wa, doc);
	}

	@Override
	public String getLabeltxt() {
		return getErrorValue();
	}
}
