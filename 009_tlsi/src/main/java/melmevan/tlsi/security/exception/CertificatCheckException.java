package melmevan.tlsi.security.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Contrôle d'un certificat ou d'une liste de révocation en échec.
 */
@ErrorCategory(30)
public class CertificatCheckException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public CertificatCheckException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
