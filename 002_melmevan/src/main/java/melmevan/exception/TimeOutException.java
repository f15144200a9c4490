/*
 * Timeout of category 8; the caller chooses the error number n, which is passed through unchanged.
 */
package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Delai d'attente depasse.
 */
@ErrorCategory(8)
public class TimeOutException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public TimeOutException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
