package melmevan.monitor.mail;

/**
 * Sujet des mails de trace de l'outil de diagnostic.
 */
public class TraceCtrl {

	// 1:trace
	public static final String format = "Trace [%1%]";

	public static String createId(TraceID tid) {
		return format.replace("%1%", tid.trace);
	}
}
