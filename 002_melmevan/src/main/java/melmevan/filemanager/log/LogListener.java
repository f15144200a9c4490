package melmevan.filemanager.log;

import melmevan.filemanager.log.info.LogInfo;

/**
 * Ecouteur de log : reçoit chaque enregistrement écrit (LogManager.addListener) ou chaque ligne des sorties système
 * (LogManager.systemListener).
 */
public interface LogListener
{
	void add(LogInfo info);
}
