/*
 * File write failure; category 7 replaces FileException's 4, and the TypeFile stays in the parent.
 */
package melmevan.exception;

import melmevan.filemanager.TypeFile;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur d'ecriture d'un fichier.
 */
@ErrorCategory(7)
public class WriteException extends FileException {

	private static final long serialVersionUID = 1L;

	public WriteException(String message, Throwable cause, TypeFile type) {
		super(message, cause, type);
	}
}
