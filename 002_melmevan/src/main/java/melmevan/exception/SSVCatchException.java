package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur de l'appel natif (JNI, memoire) interceptee autour d'un appel SSV.
 */
@ErrorCategory(21)
public class SSVCatchException extends ExceptionSSV {

	private static final long serialVersionUID = 1L;

	public SSVCatchException(String message, Throwable cause) {
		super(message, cause, 0);
	}
}
