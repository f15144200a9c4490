package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Operation refusee ou impossible ; enveloppe aussi les erreurs d'execution inattendues.
 */
@ErrorCategory(3)
public class OperationNonPermise extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public OperationNonPermise(String message) {
		super(message, null, 0);
	}

	public OperationNonPermise(Throwable cause) {
		super(String.valueOf(cause), cause, 0);
	}
}
