/*
 * Value of a forcing code whose zone comes from its ForcageUID.
 */
package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.uid.IUid;

/**
 * Code de forçage d'une zone (IUid.ForcageUID).
 */
public class ForcageValue extends DocumentValue {

	public ForcageValue(IUid.ForcageUID uid, IDocument doc) {
		super(uid, doc);
	}

	public IUid.ForcageUID.ZoneForcage getZoneForcage() {
		// The cast holds because the constructor only accepts a ForcageUID.
		return ((IUid.ForcageUID) iud).getZoneForcage();
	}
}
