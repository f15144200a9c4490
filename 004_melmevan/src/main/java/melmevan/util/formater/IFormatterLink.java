package melmevan.util.formater;

import melmevan.listener.element.IValue;
import melmevan.util.uid.IUid;

/**
 * Formater lié à la valeur qui l'enregistre.
 */
public interface IFormatterLink {

	void link(IUid uid, IValue value);
}
