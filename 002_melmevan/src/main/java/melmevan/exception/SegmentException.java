package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Segment d'un echange inconnu ou mal forme. Sa categorie signale au client une version de lecteur trop ancienne.
 */
@ErrorCategory(10)
public class SegmentException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public SegmentException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
