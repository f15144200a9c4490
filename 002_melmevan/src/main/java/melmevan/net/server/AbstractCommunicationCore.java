package melmevan.net.server;

import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogManager;

/**
 * Base des traitements de connexion : garde le flux de la connexion en cours.
 */
public abstract class AbstractCommunicationCore extends CommunicationCore {

	/** Connexion en cours, donnée à run. */
	protected CommunicationFlow communicationFlow;

	public AbstractCommunicationCore(LogFile logFile) {
		super(logFile);
	}

	public static LogFile createLogFile(ILogID.LogID id) {
		return LogManager.getInstance().getLogFile(id);
	}
}
