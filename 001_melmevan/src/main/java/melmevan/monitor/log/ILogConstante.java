package melmevan.monitor.log;

/**
 * Repere ecrit dans un log a la fin du traitement d'un sujet (mise a jour, demande de liste) :
 * "[MARK:&lt;sujet&gt;] OK" ou "[MARK:&lt;sujet&gt;] ECHEC". Le sujet vide marque la fin d'un passage.
 */
public interface ILogConstante {

	String MARK = "[MARK:";
	String MARK_END = "]";
	String MARK_OK = " OK";
	String MARK_ERROR = " ECHEC";
}
