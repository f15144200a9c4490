/*
 * Bad SSV call parameters, category 20, always reported with error number 0.
 */
package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Parametres d'appel SSV incorrects.
 */
@ErrorCategory(20)
public class SSVParameterException extends ExceptionSSV {

	private static final long serialVersionUID = 1L;

	public SSVParameterException(String message, Throwable cause) {
		super(message, cause, 0);
	}
}
