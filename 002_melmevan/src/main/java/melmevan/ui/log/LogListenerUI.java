package melmevan.ui.log;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.LogListener;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Lignes de log montrées par ShowLog : celles écrites dans ce processus, ou celles reçues d'un
 * service (receveSegment) quand une sous-classe les y demande (updateCouples).
 */
public class LogListenerUI implements LogListener {

	public static final int MAX = 1000;

	private final INotificationMessage owner;

	private final LinkedList<LogInfo> lines = new LinkedList<LogInfo>();

	/**
	 * @param owner affichage qui montre l'erreur d'une demande des lignes
	 */
	public LogListenerUI(INotificationMessage owner) {
		this.owner = owner;
	}

	@Override
	public synchronized void add(LogInfo info) {
		if (lines.size() >= MAX)
			lines.removeFirst();
		lines.add(info);
	}

	public synchronized void clear() {
		lines.clear();
	}

	/** @return une copie des lignes, de la plus ancienne à la plus récente */
	public synchronized List<LogInfo> getLines() {
		return new ArrayList<LogInfo>(lines);
	}

	/**
	 * Met à jour les lignes avant leur affichage. Les lignes de ce processus arrivent d'elles-mêmes
	 * (add) : rien à faire ici.
	 */
	public void updateCouples() {
	}

	/**
	 * Ajoute les lignes reçues, une par segment au format de LogInfo.writeMessage. Un segment
	 * d'erreur (la demande a échoué) est montré par l'affichage.
	 */
	public void receveSegment(ArrayList<ByteArray> lst) {
		if (lst == null)
			return;
		for (ByteArray segment : lst) {
			if (LogInfo.isRemoteLog(segment)) {
				LogInfo err = LogInfo.remoteLog(segment);
				if (owner != null && err != null)
					owner.setMessageBoxError(err.writeDisplayMessage());
				continue;
			}
			LogInfo info = parse(segment.convertToString());
			if (info != null)
				add(info);
		}
	}

	/**
	 * @param line date|NATURE|TYPE|code|libelle|emplacement
	 * @return null si la ligne n'a pas ces champs
	 */
	static LogInfo parse(String line) {
		String[] f = line.split("\\|", 5);
		if (f.length < 5)
			return null;
		// Only the label may hold "|": the location is what follows the last one.
		int p = f[4].lastIndexOf('|');
		String libelle = p < 0 ? f[4] : f[4].substring(0, p);
		String emplacement = p < 0 ? "" : f[4].substring(p + 1);
		Date date = null;
		try {
			date = TimeManager.FORMAT_DATE_HMS.getDateFormTimeStamps(f[0]);
		} catch (ExceptionMelmevan e) {
			ExceptionMelmevan.ignore(e, "LogListenerUI.parse");
		}
		int code = 0;
		try {
			code = f[3].isEmpty() ? 0 : (int) Long.parseLong(f[3], 16);
		} catch (NumberFormatException e) {
			ExceptionMelmevan.ignore(e, "LogListenerUI.parse");
		}
		return new LogInfo(date, code, libelle.replace("{}", "\n"), EnumUtil.getEnumValue(LogInfo.Nature.class, f[1]),
				EnumUtil.getEnumValue(LogInfo.TypeError.class, f[2]), emplacement.replace("{}", "\n"));
	}
}
