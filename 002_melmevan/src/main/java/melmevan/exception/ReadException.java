/*
 * File read failure; category 6 overrides FileException's 4, and the TypeFile is kept by the
 * parent.
 */
package melmevan.exception;

import melmevan.filemanager.TypeFile;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur de lecture d'un fichier.
 */
@ErrorCategory(6)
public class ReadException extends FileException {

	private static final long serialVersionUID = 1L;

	public ReadException(String message, Throwable cause, TypeFile type) {
		super(message, cause, type);
	}
}
