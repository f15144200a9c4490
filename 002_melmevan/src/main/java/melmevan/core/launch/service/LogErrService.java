package melmevan.core.launch.service;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.OperationNonPermise;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.info.LogInfo;

/**
 * Erreurs du service et de ses clients, écrites dans leur log.
 */
public class LogErrService {

	private LogErrService() {
	}

	/**
	 * @param source objet en cause, mis en tête de l'emplacement de l'erreur (peut être null)
	 */
	public static void addErr(LogFile log, Object source, Exception e) {
		ExceptionMelmevan em = e instanceof ExceptionMelmevan ? (ExceptionMelmevan) e : new OperationNonPermise(e);
		LogInfo li = em.createLogInfo();
		if (source != null)
			li = new LogInfo(li.getDate(), li.getCode(), li.getLibelle(), li.getNature(), li.getTypeError(),
					source + " " + li.getEmplacement());
		if (log != null)
			log.add(li);
		else
			System.err.println(li.writeDisplayMessage());
	}
}
