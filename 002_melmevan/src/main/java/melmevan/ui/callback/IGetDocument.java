package melmevan.ui.callback;

import melmevan.document.IDocument;

/**
 * Fenêtre qui affiche un document.
 */
public interface IGetDocument {

	IDocument getDocument();
}
