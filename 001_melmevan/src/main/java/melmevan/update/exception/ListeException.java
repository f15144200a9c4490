/*
 * Wraps a failed list request, taking the cause's message as its own, with code 0.
 */
package melmevan.update.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec d'une demande de liste (GET).
 */
@ErrorCategory(42)
public class ListeException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public ListeException(Exception cause) {
		super(cause.getMessage(), cause, 0);
	}
}
