package melmevan.filemanager.log;

/**
 * Dossier de dump : incFolder ouvre un nouveau dossier pour les dumps suivants.
 */
public interface IFolder
{
	/**
	 * Destination des dumps d'un log.
	 */
	enum DumpFolder
	{
		/** Pas de dump : dumpBinary n'écrit rien. */
		NULL,
		/** Un dossier par opération, sous &lt;dossier de log&gt;/dump/&lt;nom du log&gt;. */
		Operation
	}

	/**
	 * Ouvre un nouveau dossier de dump.
	 * 
	 * @param name Nom du dossier, null pour un nom daté
	 */
	void incFolder(Object name);
}
