/*
 * Service through which callers get the log file for a log ID and class, and register log
 * listeners.
 */
package melmevan.service;

import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogListener;

/**
 * Gestionnaire de logs enregistre comme service.
 */
public interface ILogManager {

	ILogFile getLogFile(ILogID.LogID logid, Class<?> clazz);

	void addListener(LogListener listener);
}
