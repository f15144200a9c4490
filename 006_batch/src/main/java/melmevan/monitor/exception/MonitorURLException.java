package melmevan.monitor.exception;

/**
 * URL injoignable ou reponse en erreur lors d'un telechargement.
 */
public class MonitorURLException extends Exception {

	private static final long serialVersionUID = 1L;

	public MonitorURLException(String message, Throwable cause) {
		super(message, cause);
	}
}
