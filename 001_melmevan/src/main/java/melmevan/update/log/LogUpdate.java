/*
 * Routes messages of the "update" log either to the log manager registered as a service or, when
 * none is registered, to the process LogManager. getLogUpdate picks the target file, and error and
 * trace write LogInfo entries to it. Both do nothing for a null file, so callers can pass on
 * whatever getLogUpdate returned. getLogUpdateFiles lists the files behind that log: it asks the
 * log4j adapter when that adapter is the registered service, and otherwise names log/update.log.
 */
package melmevan.update.log;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.IFolder;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogManager;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.log4j.adapter.Log4JManager;
import melmevan.service.ILogManager;
import melmevan.service.ServiceManager;

import java.io.File;
import java.util.List;

/**
 * Log "update" du module de mise a jour : par le gestionnaire de logs enregistre comme service
 * (log4j), a defaut par le LogManager du processus.
 */
public class LogUpdate {

	/**
	 * Identifier shared by every lookup here; its name also builds the fallback file name in
	 * getLogUpdateFiles.
	 */
	public static final ILogID.LogID update = new ILogID.LogID("update", 20, IFolder.DumpFolder.Operation);

	public static ILogFile getLogUpdate(Class<?> clazz) {
		// The service is looked up again on each call, so a manager registered after startup is
		// used from then on.
		ILogManager ilm = ServiceManager.getInstance().get(ILogManager.class);
		if (ilm != null)
			return ilm.getLogFile(update, clazz);
		return LogManager.getInstance(false, false).getLogFile(update);
	}

	public static void error(ILogFile lf, String s, Throwable t) {
		if (lf == null)
			return;
		if (t instanceof ExceptionMelmevan) {
			// The exception's own LogInfo supplies date, code, error type and location; only the
			// caller's text is put before its label, e.g. "Copie : <label>".
			LogInfo li = ((ExceptionMelmevan) t).createLogInfo();
			lf.add(new LogInfo(li.getDate(), li.getCode(), s + " : " + li.getLibelle(), LogInfo.Nature.ERROR, li.getTypeError(),
					li.getEmplacement()));
		} else {
			// Any other throwable gets code 0 and its toString after the caller's text; a null t
			// gives "s : null".
			lf.add(new LogInfo(0, s + " : " + t, LogInfo.Nature.ERROR));
		}
	}

	public static void error(ILogFile lf, Exception e) {
		if (lf == null)
			return;
		if (e instanceof ExceptionMelmevan)
			lf.add(((ExceptionMelmevan) e).createLogInfo());
		else
			lf.add(new LogInfo(0, String.valueOf(e), LogInfo.Nature.ERROR));
	}

	public static void trace(ILogFile lf, String s) {
		if (lf != null)
			lf.add(new LogInfo(s));
	}

	/**
	 * Ajoute a lst les fichiers du log de mise a jour.
	 */
	public static void getLogUpdateFiles(Class<?> clazz, List<File> lst) throws ExceptionMelmevan {
		ILogManager ilm = ServiceManager.getInstance().get(ILogManager.class);
		if (ilm instanceof Log4JManager)
			((Log4JManager) ilm).getLogFiles(clazz, lst);
		else
			lst.add(new File("log", update.getName() + ".log"));
	}
}
