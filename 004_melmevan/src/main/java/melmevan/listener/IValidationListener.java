package melmevan.listener;

import melmevan.document.IDocument;
import melmevan.listener.element.IValue;

/**
 * Règle de validation attachée à une valeur : elle reçoit la valeur et son document, puis donne
 * un Etat et le texte qui le décrit.
 */
public interface IValidationListener {

	void setDocument(IDocument doc);

	void setValue(IValue v);

	Etat validation();

	String getDescription();
}
