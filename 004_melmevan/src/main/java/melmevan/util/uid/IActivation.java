package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.IActivationListener;

/**
 * Fabrique la règle d'activation d'un libellé dans un document.
 */
public interface IActivation {

	IActivationListener getActivationListener(AbstractLabel<?> label, IDocument document);
}
