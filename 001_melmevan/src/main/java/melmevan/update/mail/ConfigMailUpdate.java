package melmevan.update.mail;

/**
 * Dossier de la boite aux lettres du module de mise a jour (dossier du module) : configuration,
 * sessions de mail, mises a jour recues, reponses.
 */
public class ConfigMailUpdate {

	private static String balDir = ".";

	public static void registerBalDir(String dir) {
		balDir = dir == null || dir.isEmpty() ? "." : dir;
	}

	public static String getBalDir() {
		return balDir;
	}
}
