package melmevan.core.launch.user;

import melmevan.core.LockFile;

/**
 * Modules lancés pour chaque utilisateur d'une session de bureau.
 */
public class UserUtil {

	private UserUtil() {
	}

	/**
	 * Prend le verrou &lt;name&gt;_&lt;user&gt;.lock du module de cet utilisateur.
	 * 
	 * @return false si un autre processus le tient
	 */
	public static boolean lockUser(String user, String name) {
		return LockFile.lock(name + "_" + user);
	}
}
