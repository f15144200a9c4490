/*
 * Exceptions for the monitor's tools, all built on ExceptionMelmevan's three-argument constructor;
 * the shorter forms pass a null cause and 0 for the int.
 */
package melmevan.monitor.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Erreur des outils du moniteur (archivage, verrou de fichier).
 */
@ErrorCategory(45)
public class MonitorException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public MonitorException(String message) {
		super(message, null, 0);
	}

	public MonitorException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}

	/**
	 * Takes its message from cause, so cause must not be null.
	 */
	public MonitorException(Throwable cause) {
		super(cause.getMessage(), cause, 0);
	}
}
