package melmevan.filemanager.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifiants des fichiers de log.
 */
public interface ILogID
{
	/** Trace des échanges du serveur lecteur. */
	LogID	lecteur		= new LogID("lecteur", 20, IFolder.DumpFolder.Operation);
	/** Trace des opérations du serveur lecteur. */
	LogID	operation	= new LogID("operation", 20, IFolder.DumpFolder.Operation);

	/**
	 * Identifiant d'un log : le nom du fichier (&lt;nom&gt;.log), le nombre de dossiers de dump gardés et la destination des
	 * dumps.
	 */
	class LogID
	{
		private static final Map<String, LogID>	outModules	= new HashMap<String, LogID>();

		private final String					name;
		private final int						nbDump;
		private final IFolder.DumpFolder		dumpFolder;

		public LogID(String name, int nbDump, IFolder.DumpFolder dumpFolder)
		{
			this.name = name;
			this.nbDump = nbDump;
			this.dumpFolder = dumpFolder;
		}

		/**
		 * Log des échanges avec un module ("out_&lt;module&gt;"), le même identifiant pour un même module.
		 * 
		 * @return null pour un module null
		 */
		public static synchronized LogID getLogOutModuleID(String moduleName)
		{
			if (moduleName == null)
			{
				return null;
			}
			return outModules.computeIfAbsent(moduleName, m -> new LogID("out_" + m, 20, IFolder.DumpFolder.Operation));
		}

		public String getName()
		{
			return this.name;
		}

		public int getNbDump()
		{
			return this.nbDump;
		}

		public IFolder.DumpFolder getDumpFolder()
		{
			return this.dumpFolder;
		}
	}
}
