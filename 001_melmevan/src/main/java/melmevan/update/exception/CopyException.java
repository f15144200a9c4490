package melmevan.update.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec de copie d'une mise a jour, localement ou vers le lecteur.
 */
@ErrorCategory(41)
public class CopyException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public CopyException(String message) {
		super(message, null, 0);
	}

	public CopyException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}

	public CopyException(ExceptionMelmevan cause) {
		super(cause.getMessage(), cause, 0);
	}
}
