package melmevan.core.launch;

/**
 * Receives the restart requests of a module (the displays of the reader server, the launcher).
 */
public interface ILaunchMessage {

	/**
	 * How a module ended. The order is kept: the update log stores a level as base + ordinal, and
	 * a later level is a stronger restart (MODULE, LECTEUR, MELMEVAN, COMMUN). The names are
	 * read back from update ini files and from the restart files.
	 */
	public enum EXIT_LEVEL {
		TASKOK, MODULE, LECTEUR, MELMEVAN, COMMUN, ECHEC, CANCELED
	}

	public void signalRestart(EXIT_LEVEL level);
}
