package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur de conception du programme (classe non instanciable...).
 */
@ErrorCategory(14)
public class ConceptionException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public ConceptionException(String message, Exception cause) {
		super(message, cause, 0);
	}
}
