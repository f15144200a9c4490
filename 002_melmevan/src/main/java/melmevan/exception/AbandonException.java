/*
 * An exception for an operation abandoned by the user, with category 12 and no cause.
 */
package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Operation abandonnee par l'utilisateur.
 */
@ErrorCategory(12)
public class AbandonException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public AbandonException(String message, int n) {
		super(message, null, n);
	}
}
