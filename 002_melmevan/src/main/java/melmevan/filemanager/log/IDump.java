package melmevan.filemanager.log;

import melmevan.exception.FatalException;
import melmevan.exception.WriteException;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.util.ByteArray;

import java.io.IOException;

/**
 * Dump : chaque dumpBinary écrit un fichier dans le dossier de dump courant ; add écrit dans le log.
 */
public interface IDump extends IFolder
{
	/**
	 * @param data Données à écrire
	 * @param info Nom du fichier de dump, null pour aucun
	 */
	void dumpBinary(ByteArray data, String info) throws WriteException, FatalException;

	void add(LogInfo info);

	void close() throws IOException;
}
