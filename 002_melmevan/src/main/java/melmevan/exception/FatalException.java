package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur qui empeche le programme de continuer (fichier ou service indispensable absent).
 */
@ErrorCategory(2)
public class FatalException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public FatalException(String message, Throwable cause) {
		super(message, cause, 0);
	}
}
