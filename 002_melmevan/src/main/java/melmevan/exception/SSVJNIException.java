package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Levee par le code natif (ThrowNew, d'ou le constructeur (String)).
 */
@ErrorCategory(22)
public class SSVJNIException extends ExceptionSSV {

	private static final long serialVersionUID = 1L;

	public SSVJNIException(String message) {
		super(message, null, 0);
	}
}
