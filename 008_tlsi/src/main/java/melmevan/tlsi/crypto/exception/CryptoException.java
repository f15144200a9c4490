package melmevan.tlsi.crypto.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur de la carte CPS ou de sa librairie PKCS#11 (contexte CRYPTO).
 */
@ErrorCategory(35)
public class CryptoException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}

	/**
	 * @return le code de l'erreur dans son contexte (16 bits bas), celui que cherche searchCode
	 */
	public int getLowCode() {
		return getCode() & 0xFFFF;
	}
}
