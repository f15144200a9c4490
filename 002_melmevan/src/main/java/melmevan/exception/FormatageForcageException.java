package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Donnees de forcage mal formatees ; type est le type des donnees de forcage.
 */
@ErrorCategory(16)
public class FormatageForcageException extends FormatageException {

	private static final long serialVersionUID = 1L;

	public FormatageForcageException(String message, Throwable cause, Enum<?> type) {
		super(message, cause, type);
	}
}
