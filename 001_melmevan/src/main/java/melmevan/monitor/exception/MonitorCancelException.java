package melmevan.monitor.exception;

/**
 * Traitement arrete par l'utilisateur depuis la barre de progression.
 */
public class MonitorCancelException extends MonitorException {

	private static final long serialVersionUID = 1L;

	public MonitorCancelException(String message) {
		super(message);
	}
}
