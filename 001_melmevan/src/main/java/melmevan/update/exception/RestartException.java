package melmevan.update.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Arret des mises a jour planifiees : le module doit redemarrer.
 */
@ErrorCategory(44)
public class RestartException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public RestartException(String message) {
		super(message, null, 0);
	}
}
