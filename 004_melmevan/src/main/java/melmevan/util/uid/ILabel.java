package melmevan.util.uid;

import melmevan.document.IDocument;
import melmevan.listener.IActivationListener;
import melmevan.listener.element.PatternElement;

/**
 * Identifiant décrit par un libellé : règle d'activation et motifs de saisie.
 */
public interface ILabel extends IUid {

	IActivationListener getActivationListener(IDocument document);

	PatternElement[] getPatternElements();
}
