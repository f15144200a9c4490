package melmevan.archive;

import melmevan.constant.IArchive;

/**
 * Traitement des fichiers archives : ajoutes un a un, traites par run.
 */
public interface IArchiver {

	void addFile(String folder, String file);

	IArchive.MODE_ARCHIVE getMode();

	/**
	 * @return 0, ou 1 apres une erreur
	 */
	int run();

	String getFileName();
}
