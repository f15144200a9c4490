package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Parametre ou donnee incorrects. ListExceptionCodes construit ses exceptions par le seul constructeur a deux
 * arguments (message, code).
 */
@ErrorCategory(1)
public class ParameterException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public ParameterException(String message, int n) {
		super(message, null, n);
	}

	public ParameterException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
