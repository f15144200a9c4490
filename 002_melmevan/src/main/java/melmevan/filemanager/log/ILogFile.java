package melmevan.filemanager.log;

import melmevan.filemanager.log.info.LogInfo;

/**
 * Fichier de log : reçoit des enregistrements LogInfo.
 */
public interface ILogFile
{
	void add(LogInfo info);
}
