/*
 * Unknown-identifier error of category 17, whose caller-supplied number n goes unchanged to the
 * base class.
 */
package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Identifiant (canal, code...) inconnu.
 */
@ErrorCategory(17)
public class IdentifiantInconnuException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public IdentifiantInconnuException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
