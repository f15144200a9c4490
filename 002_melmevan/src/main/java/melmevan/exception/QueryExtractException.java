/*
 * Rejected table-extraction query, category 18.
 */
package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Requete d'extraction de table incorrecte.
 */
@ErrorCategory(18)
public class QueryExtractException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public QueryExtractException(String message) {
		// Delegates with a null cause, so both constructors report error number 0.
		this(message, null);
	}

	public QueryExtractException(String message, Throwable cause) {
		super(message, cause, 0);
	}
}
