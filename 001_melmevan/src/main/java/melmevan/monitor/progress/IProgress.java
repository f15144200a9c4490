package melmevan.monitor.progress;

import melmevan.monitor.exception.MonitorCancelException;

/**
 * Barre de progression d'un traitement long.
 */
public interface IProgress {

	/**
	 * NOSEL_NOWAIT : sans total connu ; SEL_WAIT : avancement sur un total (begin).
	 */
	enum PROGRESS_UI_MODE {
		NOSEL_NOWAIT, SEL_WAIT
	}

	void setMode(PROGRESS_UI_MODE mode);

	void begin(String title, int total);

	/**
	 * @throws MonitorCancelException quand l'utilisateur a arrete le traitement
	 */
	void setSelection(int value) throws MonitorCancelException;
}
