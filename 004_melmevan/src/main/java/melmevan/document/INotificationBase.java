package melmevan.document;

/**
 * Cible des notifications d'un document (la fenêtre qui l'affiche).
 */
public interface INotificationBase {

	boolean isEnabled();
}
