package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.uid.IUid;

/**
 * Forçage d'une zone en mode étendu (ForcageUID construit avec modeEtendu).
 */
public class ForcageEtenduValue extends ForcageValue {

	public ForcageEtenduValue(IUid.ForcageUID uid, IDocument doc) {
		super(uid, doc);
	}
}
