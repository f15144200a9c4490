package melmevan.ui.log;

/**
 * Affichage qui porte les messages destinés à l'utilisateur : une fenêtre, une icône de la barre
 * des tâches, ou un service qui les passe aux clients de bureau.
 */
public interface INotificationMessage {

	void setMessageBoxError(String message);

	void setMessageBoxInfo(String message);
}
