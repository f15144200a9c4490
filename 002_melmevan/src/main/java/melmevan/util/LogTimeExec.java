package melmevan.util;

import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.info.LogInfo;

/**
 * Mesure la duree des etapes d'un echange (connexion, test de vie...) et l'ecrit dans un log. Les
 * methodes statiques acceptent un LogTimeExec null (mesure desactivee).
 */
public class LogTimeExec {
	private final String name;
	private IDump log;
	private String etape = "";
	private long debut = 0;

	public LogTimeExec(String name, LogFile log) {
		this.name = name;
		this.log = log;
	}

	public IDump getLog() {
		return log;
	}

	public static void start(LogTimeExec logTime, String etape) {
		if (logTime == null)
			return;
		logTime.etape = etape;
		logTime.debut = System.currentTimeMillis();
	}

	/**
	 * Ecrit "name etape : n ms" depuis le dernier start.
	 */
	public static void fin(LogTimeExec logTime) {
		if (logTime == null || logTime.log == null)
			return;
		long duree = System.currentTimeMillis() - logTime.debut;
		logTime.log.add(new LogInfo(logTime.name + " " + logTime.etape + " : " + duree + " ms"));
	}

	/**
	 * Les mesures suivantes sont ecrites dans log (le dump de la communication).
	 */
	public static void setLog(LogTimeExec logTime, IDump log) {
		if (logTime != null)
			logTime.log = log;
	}

	public static void logCom(LogFile log, String etape, String host) {
		if (log != null)
			log.add(new LogInfo(etape + " " + host));
	}
}
