package melmevan.widget.label;

import melmevan.document.IDocument;
import melmevan.listener.IActivationListener;
import melmevan.util.uid.ILabel;
import melmevan.util.uid.IUid;

/**
 * Activation par défaut d'un champ : la règle de son libellé s'il en a une, sinon actif sauf en
 * lecture seule.
 */
public class ActivationDefault implements IActivationListener {

	private final IUid uid;
	private final IActivationListener regle;

	public ActivationDefault(IDocument doc, IUid uid) {
		this.uid = uid;
		this.regle = uid instanceof ILabel ? ((ILabel) uid).getActivationListener(doc) : null;
	}

	@Override
	public ActivationState activation() {
		if (regle != null)
			return regle.activation();
		return uid != null && uid.isReadOnly() ? ActivationState.OFF : ActivationState.ON;
	}
}
