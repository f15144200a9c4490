package melmevan.lecteur.serveur.ui;

import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.ui.core.ILaunchDisplay;
import melmevan.lecteur.ui.core.ILecteurServer;

/**
 * Crée l'affichage du serveur lecteur : l'icône de la barre des tâches si [UI] systray de
 * modSSV.ini le demande (par défaut), sinon l'affichage sans fenêtre du mode service.
 */
public class LecteurDisplayFactory {

	private LecteurDisplayFactory() {
	}

	public static ILaunchDisplay createDisplay(ILecteurServer server) {
		boolean systray = true;
		try {
			// The server reads its own copy of modSSV.ini after the display exists.
			systray = GalssManager.getInstance().getModSSVIni().isSystray();
		} catch (ExceptionMelmevan e) {
			ExceptionMelmevan.ignore(e, "LecteurDisplayFactory");
		}
		if (systray) {
			ThreadDisplay display = new ThreadDisplay(server);
			display.init();
			display.initSystray();
			display.registerLog();
			return display;
		}
		LecteurNoDisplay display = new LecteurNoDisplay(server);
		display.init();
		display.registerLog();
		return display;
	}
}
