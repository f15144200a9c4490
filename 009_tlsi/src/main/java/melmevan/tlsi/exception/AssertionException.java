package melmevan.tlsi.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur de création, de lecture ou de validité d'une assertion (contexte ASSERTION).
 */
@ErrorCategory(34)
public class AssertionException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public AssertionException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
