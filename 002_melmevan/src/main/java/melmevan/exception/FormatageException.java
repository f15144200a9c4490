package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Donnee ou fichier mal formates ; type, quand il est connu, nomme la nature de la donnee et suit le message.
 */
@ErrorCategory(15)
public class FormatageException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public FormatageException(String message, Throwable cause, Enum<?> type) {
		super(type == null ? message : message + " (" + type + ")", cause, 0);
	}
}
