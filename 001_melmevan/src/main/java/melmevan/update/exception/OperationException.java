package melmevan.update.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec d'une operation d'une mise a jour (commande, script, archive, fonction).
 */
@ErrorCategory(43)
public class OperationException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public OperationException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
