package melmevan.monitor.log;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.util.ByteArray;

import java.util.List;

/**
 * Ecriture dans un log (null : rien n'est ecrit) et reperes de fin de sujet (ILogConstante), que
 * getMark retrouve dans les lignes du log pour le decouper par sujet.
 */
public class LogTool implements ILogConstante {

	public static void error(ILogFile lf, ExceptionMelmevan e) {
		if (lf != null)
			lf.add(e.createLogInfo());
	}

	public static void trace(ILogFile lf, String s) {
		if (lf != null)
			lf.add(new LogInfo(s));
	}

	public static void markTrace(ILogFile lf, String key) {
		trace(lf, mark(key) + MARK_OK);
	}

	public static void markError(ILogFile lf, String key) {
		if (lf != null)
			lf.add(new LogInfo(0, mark(key) + MARK_ERROR, LogInfo.Nature.ERROR));
	}

	public static String format(String s, Object o) {
		return s + " : " + o;
	}

	private static String mark(String key) {
		return MARK + key + MARK_END;
	}

	/**
	 * Cherche depuis la ligne start (vers la fin si direction > 0, vers le debut sinon) le repere du
	 * sujet key ; le sujet vide ne trouve que les reperes de fin de passage.
	 * 
	 * @return l'index de la ligne qui suit le repere ; s'il n'y en a pas, start vers la fin, 0 vers le
	 *         debut
	 */
	public static int getMark(List<ByteArray> lines, int start, String key, int direction) {
		String m = mark(key);
		int step = direction > 0 ? 1 : -1;
		for (int i = Math.max(0, Math.min(start, lines.size() - 1)); i >= 0 && i < lines.size(); i += step) {
			if (lines.get(i).convertToString().contains(m))
				return i + 1;
		}
		return direction > 0 ? Math.max(start, 0) : 0;
	}
}
