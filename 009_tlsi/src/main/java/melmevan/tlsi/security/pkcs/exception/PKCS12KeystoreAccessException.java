/*
 * Exception for PKCS#12 key-store access failures, under error category 33, the one after the
 * JCEKS store's. Message, cause and number go straight to ExceptionMelmevan.
 */
package melmevan.tlsi.security.pkcs.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec d'accès à un magasin de clés PKCS#12.
 */
@ErrorCategory(33)
public class PKCS12KeystoreAccessException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public PKCS12KeystoreAccessException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
