package melmevan.lecteur.serveur.version;

/**
 * Version des fonctions SESAM-Vitale du module lecteur.
 */
public class VersionFSV {

	private static final VersionFSV INSTANCE = new VersionFSV();

	private VersionFSV() {
	}

	public static VersionFSV getInstance() {
		return INSTANCE;
	}
}
