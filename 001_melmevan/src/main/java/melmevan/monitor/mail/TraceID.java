package melmevan.monitor.mail;

/**
 * Identifiant d'une trace de l'outil de diagnostic : le nom de son dossier.
 */
public class TraceID {
	public String trace;

	public TraceID(String trace) {
		this.trace = trace;
	}

	@Override
	public String toString() {
		return trace;
	}
}
