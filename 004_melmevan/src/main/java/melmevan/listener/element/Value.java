package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.uid.IUid;

/**
 * Valeur constante (IUid.ConstantUID) : les écritures sont ignorées.
 */
public class Value extends DocumentValue {

	public Value(IUid uid, String constante, IDocument doc) {
		super(uid, doc);
		value = constante;
	}

	@Override
	public void setCurrentValue(String s) {
	}
}
