package melmevan.update.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Mise a jour incomplete ou incoherente : partie manquante, fichier absent, description illisible.
 */
@ErrorCategory(40)
public class CheckException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public CheckException(String message) {
		super(message, null, 0);
	}
}
