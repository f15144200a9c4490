package com.mirilio.melmevan.mail.exception;

/**
 * Erreur de la librairie mail : lecture d'un fichier de message, configuration de BAL, envoi ou
 * reception.
 */
public class MessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}

	/**
	 * Le message est celui de la cause (IOException, MessagingException).
	 */
	public MessageException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
