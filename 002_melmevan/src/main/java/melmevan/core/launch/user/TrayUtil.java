package melmevan.core.launch.user;

import melmevan.core.Console;
import melmevan.filemanager.log.LogManager;

import com.mirilio.user.util.NativeUtil;

/**
 * Attente de la zone de notification de la barre des tâches à l'ouverture d'une session.
 */
public class TrayUtil {

	public static final int PERIOD = 1000;

	private TrayUtil() {
	}

	/**
	 * Attend que la zone de notification soit présente nbPeriod essais de suite, une seconde entre
	 * deux essais.
	 * 
	 * @return le nombre d'essais faits, au plus maxTry
	 */
	public static int waitTray(int maxTry, int nbPeriod) {
		int n = 0;
		for (int seen = 0; n < maxTry && seen < nbPeriod;) {
			n++;
			seen = NativeUtil.hasSystemTray() ? seen + 1 : 0;
			if (seen < nbPeriod && n < maxTry) {
				try {
					Thread.sleep(PERIOD);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return n;
	}

	public static void printTrayStartup(int nbTry) {
		String message = "Barre des tâches : " + nbTry + " essai(s)";
		Console.printConsoleTool(message);
		LogManager.getInstance().message(message);
	}
}
