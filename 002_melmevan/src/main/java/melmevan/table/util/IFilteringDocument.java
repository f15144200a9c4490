package melmevan.table.util;

import melmevan.document.IDocument;
import melmevan.table.IFiltering;

/**
 * Filtre dont les critères sont lus dans un document.
 */
public interface IFilteringDocument extends IFiltering {

	void setDocument(IDocument doc);
}
