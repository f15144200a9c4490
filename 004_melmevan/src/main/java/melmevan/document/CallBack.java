package melmevan.document;

/**
 * Reçoit l'identifiant de l'action choisie (bouton, menu).
 */
public interface CallBack {

	void callback(int id);
}
