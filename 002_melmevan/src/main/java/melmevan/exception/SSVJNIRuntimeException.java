package melmevan.exception;

/**
 * Erreur grave levee par le code natif (ThrowNew, d'ou le constructeur (String)).
 */
public class SSVJNIRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SSVJNIRuntimeException(String message) {
		super(message);
	}
}
