package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec de la communication sur la socket.
 */
@ErrorCategory(11)
public class SocketCommunicationException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public SocketCommunicationException(String message, Throwable cause) {
		super(message, cause, 0);
	}
}
