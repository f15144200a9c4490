/*
 * Signals session, licence and card failures. Each constructor takes the message and the number
 * passed to ExceptionMelmevan from a SessionExceptionEnum constant. The three-argument form
 * appends a detail string to that message. An optional id can be attached afterwards with setID,
 * which returns the exception so the call can be chained.
 */
package melmevan.exception;

import melmevan.filemanager.annotation.ErrorCategory;

@ErrorCategory(80)
public class SessionException extends ExceptionMelmevan {

	/**
	 * n is passed to ExceptionMelmevan as its third argument. It is given explicitly, so reordering
	 * constants does not change it.
	 */
	public enum SessionExceptionEnum {

		ECHEC_CREATION("creation", 0),
		PASDELECTURE("Echec d'initialisation de Session: Pas de Lecture", 1),
		PASDESITUATION("Echec d'initialisation de Session: Pas de Situation", 2),
		IDPS4("Echec d'initialisation de Session: IPDS:4 incorrect", 3),
		SITPS2("Echec d'initialisation de Session: SITPS:2 Inconnue", 4),
		SITPS10("Echec d'initialisation de Session: SITPS:10 Incorrect ", 5),
		AUTORISATION("Session requise", 6),
		SESSION_INCONNUE("Session inconnue ou terminée", 7),
		SESSION_CHECK("Verification SESSION_ID", 8),
		/**
		 * CHECKIP has the same message text as SESSION_CHECK; only n, 9 versus 8, tells them
		 * apart.
		 */
		CHECKIP("Verification SESSION_ID", 9),
		SESSION_CHECK_INTERNE("Session interne requise", 10),
		AUTORISATION2("Session Non Autorisée", 11),
		AUTORISATION3("Licence périmée", 12),
		AUTORISATION4("Licence non Autorisée", 13),
		NUMERO_SIRET("Numero SIRET Inconnu", 14),
		AUTO_BAL_CREER("Numero ADELI requis en carte", 15),
		AUTO_BAL_CONSULTER("Numero d'identifiant national inconnu ", 16),
		ENTETE_SUJET("Sujet message FSE incompatible", 17),
		CPS_REVOQUEE("Carte PS révoquée", 18),
		CPS_PERIMEE("Carte PS perimée", 19),
		CPS_OBSOLETE("Carte PS obsolète", 20);

		final String message;
		final int n;

		private SessionExceptionEnum(String message, int n) {
			this.message = message;
			this.n = n;
		}

		public final String getMessage() {
			return message;
		}

		public final int getN() {
			return n;
		}
	}

	private static final long serialVersionUID = 9183545274033485706L;

	public SessionException(SessionExceptionEnum sessionExceptionEnum, Throwable cause) {
		super(sessionExceptionEnum.getMessage(), cause, sessionExceptionEnum.getN());
	}

	public SessionException(SessionExceptionEnum sessionExceptionEnum) {
		// Delegates with a null cause.
		this(sessionExceptionEnum, null);
	}

	public SessionException(SessionExceptionEnum sessionExceptionEnum, Throwable cause, String detail) {
		// Joins message and detail with one space, e.g. CPS_PERIMEE with "X" gives "Carte PS
		// perimée X". A null detail appends "null", and messages that already end in a space, like
		// SITPS10, get two spaces.
		super(sessionExceptionEnum.getMessage() + " " + detail, cause, sessionExceptionEnum.getN());
	}

	public boolean ignoreErr() {
		return false;
	}

	public SessionException setID(String id) {
		// Returns this, so the call can be chained onto the constructor, as in new
		// SessionException(e).setID(id).
		this.id = id;
		return this;
	}

	public String getID() {
		return id;
	}

	/**
	 * Starts as "", so getID returns "" until setID is called; setID(null) stores null.
	 */
	String id = "";

}
