/*
 * File-access failure of category 4 that carries the TypeFile concerned; ReadException and
 * WriteException extend it.
 */
package melmevan.exception;

import melmevan.filemanager.TypeFile;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur d'acces a un fichier, avec le type du fichier.
 */
@ErrorCategory(4)
public class FileException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	private TypeFile type;

	public FileException(String message, Throwable cause, TypeFile type) {
		// The error number is always 0 here; the file type travels separately.
		super(message, cause, 0);
		this.type = type;
	}

	public TypeFile getType() {
		return type;
	}

	public void setType(TypeFile type) {
		this.type = type;
	}
}
