package melmevan.util;

import melmevan.filemanager.log.info.LogInfo;

import java.util.ArrayList;

/**
 * Groupes de donnees d'une reponse, avec l'erreur ou l'avertissement remonte par le serveur.
 */
public class ListGroupData extends ArrayList<GroupData> {
	private static final long serialVersionUID = 1L;

	private LogInfo logInfo = null;

	public void setLogInfo(LogInfo logInfo) {
		this.logInfo = logInfo;
	}
}
