package melmevan.lecteur.ui.core;

import melmevan.ui.log.INotificationMessage;

/**
 * Affichage d'un module lecteur : run() tient le module jusqu'à son arrêt (signalStop).
 */
public interface ILaunchDisplay extends IMessage, INotificationMessage {

	void run();

	/**
	 * @param style style SWT de la boîte (SWT.ICON_ERROR…)
	 */
	void setMessageBox(String message, String title, int style);

	void setMessageBoxInfo(String message);
}
