package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

import java.lang.reflect.Field;

/**
 * Erreur de liaison d'un champ de bean avec un fichier (ini, csv) ; le message nomme le champ.
 */
@ErrorCategory(13)
public class BindingException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public BindingException(String message, Exception cause, Field field) {
		super(field == null ? message : message + " " + field.getDeclaringClass().getSimpleName() + "." + field.getName(), cause, 0);
	}
}
