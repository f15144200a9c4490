package melmevan.update.log;

import melmevan.filemanager.log.LogListener;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.update.listener.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Suivi des mises a jour pour l'affichage : chaque ligne d'historique ecrite dans les logs
 * (UpdateInfo.createLogInfo) met a jour la liste, puis previent l'ecran.
 */
public class UpdateListener implements LogListener {

	private final List<UpdateInfo> lst = new ArrayList<UpdateInfo>();
	private Runnable onChange;

	@Override
	public void add(LogInfo info) {
		UpdateInfo uli = UpdateInfo.convert(info);
		if (uli == null)
			return;
		Runnable r;
		synchronized (this) {
			uli.find(lst, true);
			r = onChange;
		}
		if (r != null)
			r.run();
	}

	public synchronized List<UpdateInfo> getUpdates() {
		return new ArrayList<UpdateInfo>(lst);
	}

	public synchronized void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}
}
