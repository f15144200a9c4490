package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec d'un echange ; le numero d'erreur est le rang de la nature de l'echec.
 */
@ErrorCategory(9)
public class ProtocoleException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public enum ProtocoleExceptionEnum {
		IOException, Exception
	}

	public ProtocoleException(String message, Throwable cause, ProtocoleExceptionEnum type) {
		super(message, cause, type.ordinal());
	}
}
