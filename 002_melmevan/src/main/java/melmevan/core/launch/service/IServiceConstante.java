package melmevan.core.launch.service;

import melmevan.filemanager.log.IFolder;
import melmevan.filemanager.log.ILogID;

/**
 * Constantes du canal de service : un module sans fenêtre (le service) écoute sur un port les
 * clients de bureau de chaque session. Une requête est un segment de mots séparés par "|" : les
 * mots d'un signal (ISignalEvent.getCmdArgs) ou une des commandes CMD_*.
 */
public interface IServiceConstante {

	/** Log du service. */
	ILogID.LogID serv_service = new ILogID.LogID("serv_service", 20, IFolder.DumpFolder.NULL);
	/** Log du client de bureau. */
	ILogID.LogID desktop = new ILogID.LogID("desktop", 20, IFolder.DumpFolder.NULL);

	/** Réponse STATUS|&lt;SERVER_STATUS&gt;|&lt;SC_STATUS&gt;. */
	String CMD_STATUS = "STATUS";
	/** USER|&lt;utilisateur de la session&gt;. */
	String CMD_USER = "USER";
	/** Messages en attente pour ce client : un segment &lt;TYPE_MESSAGE&gt;|&lt;titre&gt;|&lt;message&gt; par message. */
	String CMD_MESSAGES = "MESSAGES";
	/** NOTIFY|1 ou NOTIFY|0 : le client reçoit ou non les bulles. */
	String CMD_NOTIFY = "NOTIFY";
	/** Les dernières lignes du log du service, une par segment (LogInfo.writeMessage). */
	String CMD_SHOWLOG = "SHOWLOG";
	/** Les textes de la boîte A propos du service (ManifestExport.send). */
	String CMD_APROPOS = "APROPOS";
	/** Réponse d'un signal traité. */
	String REP_OK = "OK";

	/**
	 * Signal envoyé par un client de bureau au service.
	 */
	interface ISignalEvent {
		String getTokenName();

		String getLibelle();

		/** @return les mots de la requête du signal */
		String[] getCmdArgs();
	}

	/** Nature d'un message du service pour les clients. */
	enum TYPE_MESSAGE {
		/** Boîte de message. */
		MESSAGEBOX,
		/** Bulle de l'icône, envoyée aux clients qui ont demandé les notifications. */
		INFOBULLE,
		/** Boîte de message d'erreur. */
		ERREUR
	}

	/** Etat du serveur du module, vu par le client. */
	enum SERVER_STATUS {
		/** Le serveur tourne. */
		SERV_OPEN,
		/** Le serveur est arrêté, ou le service n'a pas encore répondu. */
		SERV_CLOSED,
		/** Le service s'arrête ou ne répond plus : le client s'arrête. */
		SERV_STOPPED
	}

	/** Etat du service lui-même. */
	enum SC_STATUS {
		SC_STARTED, SC_STOPPED
	}
}
