package melmevan.ui.log;

import melmevan.core.launch.listener.AbstractServiceListener;
import melmevan.filemanager.log.LogListener;
import melmevan.filemanager.log.info.LogInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Garde les dernières lignes de log d'un service sans fenêtre, que ses clients de bureau demandent
 * (AbstractServiceListener.createSegment).
 */
public class LogListenerService implements LogListener {

	public static final int MAX = 1000;

	private final LinkedList<LogInfo> lines = new LinkedList<LogInfo>();

	/**
	 * @param service le service dont les logs sont gardés
	 */
	public LogListenerService(AbstractServiceListener.IServiceCallBack service) {
	}

	@Override
	public synchronized void add(LogInfo info) {
		if (lines.size() >= MAX)
			lines.removeFirst();
		lines.add(info);
	}

	/** @return les max dernières lignes, de la plus ancienne à la plus récente */
	public synchronized List<LogInfo> getLines(int max) {
		return new ArrayList<LogInfo>(lines.subList(Math.max(0, lines.size() - max), lines.size()));
	}
}
