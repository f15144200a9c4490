/*
 * Exception for JCEKS key-store access failures, tagged with error category 32. The constructor
 * passes message, cause and number to ExceptionMelmevan unchanged.
 */
package melmevan.tlsi.security.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec d'accès au magasin de clés JCEKS.
 */
@ErrorCategory(32)
public class KeyStoreAccessException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public KeyStoreAccessException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
