package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec de lecture ou d'envoi de mail.
 */
@ErrorCategory(19)
public class MailException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public MailException(String message, Throwable cause) {
		super(message, cause, 0);
	}
}
