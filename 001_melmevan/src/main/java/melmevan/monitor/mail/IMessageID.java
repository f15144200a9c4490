package melmevan.monitor.mail;

/**
 * Identifiant d'un message reçu : une mise à jour (UPDATE), une commande (GET), ou un message
 * refusé. Le nom du traitement sert de nom de dossier et de valeur dans les CSV et les logs.
 */
public interface IMessageID {

	public enum TRAIT_MESSAGE { UPDATE, GET, REFUSE };

	TRAIT_MESSAGE getTrait();

	String getID();
}
