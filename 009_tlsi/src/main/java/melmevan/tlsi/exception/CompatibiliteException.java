package melmevan.tlsi.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Service ou version de service TLSI que le lecteur ne connaît pas : le lecteur doit être mis à jour.
 */
@ErrorCategory(36)
public class CompatibiliteException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public CompatibiliteException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}

	/**
	 * Le message nomme le service et la version demandés, par exemple "maj lecteur nécessaire (ADR^01.14)".
	 */
	public CompatibiliteException(String message, String service, String version, Throwable cause, int n) {
		super(message.trim() + " (" + service + "^" + version + ")", cause, n);
	}
}
