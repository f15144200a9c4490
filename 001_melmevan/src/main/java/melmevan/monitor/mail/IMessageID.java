package melmevan.monitor.mail;

/**
 * Identifiant d'un message de mise a jour, lu dans le sujet du mail.
 */
public interface IMessageID {

	/**
	 * UPDATE : partie d'une mise a jour a installer ; GET : demande de liste ; REFUSE : message
	 * rejete. Le nom sert de nom de dossier et de valeur dans l'historique.
	 */
	enum TRAIT_MESSAGE {
		UPDATE, GET, REFUSE
	}

	TRAIT_MESSAGE getTrait();

	String getID();
}
