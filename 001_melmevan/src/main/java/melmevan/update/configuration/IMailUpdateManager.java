package melmevan.update.configuration;

import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.SectionClient;

/**
 * Configuration du module de mise a jour, enregistree comme service.
 */
public interface IMailUpdateManager {

	/**
	 * Adresse du serveur de donnees (listes, historique, commandes du lecteur).
	 */
	SectionClient getSectionClient();

	void setSectionClient(SectionClient client);

	/**
	 * Reecrit le fichier de configuration.
	 */
	void updateIni() throws ExceptionMelmevan;

	/**
	 * Dossier des mises a jour recues.
	 */
	String getFolderUpdates();

	UpdaterIni getUpdaterIni();

	/**
	 * Nom de la session de reception des mails (mailSession/&lt;protocole&gt;.&lt;nom&gt;.properties).
	 */
	String getPop3ConfigFile();
}
