package melmevan.filemanager.log;

import melmevan.core.property.MyProperties;
import melmevan.filemanager.log.info.LogInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gestionnaire des logs du processus : un LogFile par identifiant, dans le dossier de log ("log" par défaut). Le log
 * principal porte le nom du module (propriété idmodule), "melmevan" sans module.
 */
public class LogManager
{
	private static String						logFolder		= "log";
	private static final List<LogListener>		systemListeners	= new CopyOnWriteArrayList<LogListener>();
	private static LogManager					INSTANCE;
	/** Vrai pendant qu'un thread journalise une ligne des sorties système (pas de capture en boucle). */
	private static final ThreadLocal<Boolean>	capturing		= ThreadLocal.withInitial(() -> Boolean.FALSE);

	private final Map<String, LogFile>			files			= new HashMap<String, LogFile>();
	private final List<LogListener>				listeners		= new CopyOnWriteArrayList<LogListener>();
	private final ILogID.LogID					main;

	/**
	 * Le premier appel fixe le gestionnaire, avec la capture des sorties système.
	 */
	public static LogManager getInstance()
	{
		return getInstance(true, true);
	}

	/**
	 * Le premier appel crée le gestionnaire ; les suivants rendent le même, leurs paramètres sont alors sans effet.
	 * 
	 * @param out Les lignes écrites sur System.out vont aussi dans le log principal (INFO) et aux écouteurs système
	 * @param err De même pour System.err (ERROR)
	 */
	public static synchronized LogManager getInstance(boolean out, boolean err)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new LogManager();
			if (out)
			{
				System.setOut(INSTANCE.capture(System.out, LogInfo.Nature.INFO));
			}
			if (err)
			{
				System.setErr(INSTANCE.capture(System.err, LogInfo.Nature.ERROR));
			}
		}
		return INSTANCE;
	}

	/**
	 * Dossier des logs créés ensuite.
	 */
	public static void setLogFolder(String folder)
	{
		logFolder = folder;
	}

	public static String getLogFolder()
	{
		return logFolder;
	}

	/**
	 * Ajoute un écouteur des lignes écrites sur les sorties système capturées.
	 */
	public static void systemListener(LogListener listener)
	{
		systemListeners.add(listener);
	}

	private LogManager()
	{
		String module = MyProperties.getIDModule();
		this.main = new ILogID.LogID(module.isEmpty() ? "melmevan" : module, 20, IFolder.DumpFolder.Operation);
	}

	/**
	 * @return le log de cet identifiant, créé au premier appel ; null pour un identifiant null
	 */
	public synchronized LogFile getLogFile(ILogID.LogID id)
	{
		if (id == null)
		{
			return null;
		}
		return this.files.computeIfAbsent(id.getName(), n -> new LogFile(this, id));
	}

	/** @return le log principal */
	public LogFile getLogFile()
	{
		return this.getLogFile(this.main);
	}

	/**
	 * Message d'information dans le log principal.
	 */
	public void message(String message)
	{
		this.getLogFile().add(new LogInfo(message));
	}

	/**
	 * Ajoute un écouteur de tous les enregistrements des logs.
	 */
	public void addListener(LogListener listener)
	{
		this.listeners.add(listener);
	}

	void fire(LogInfo info)
	{
		for (LogListener l : this.listeners)
		{
			l.add(info);
		}
	}

	/**
	 * Flux qui écrit sur le flux d'origine et journalise chaque ligne complète.
	 */
	private PrintStream capture(final PrintStream origine, final LogInfo.Nature nature)
	{
		return new PrintStream(new OutputStream()
		{
			private final ByteArrayOutputStream ligne = new ByteArrayOutputStream();

			@Override
			public void write(int b)
			{
				origine.write(b);
				this.keep(b);
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				origine.write(b, off, len);
				// Copie : un écouteur qui écrit sur la même sortie réutilise le tampon b.
				for (byte c : Arrays.copyOfRange(b, off, off + len))
				{
					this.keep(c);
				}
			}

			@Override
			public void flush()
			{
				origine.flush();
			}

			private synchronized void keep(int b)
			{
				if (b == '\r')
				{
					return;
				}
				if (b != '\n')
				{
					this.ligne.write(b);
					return;
				}
				String s = this.ligne.toString();
				this.ligne.reset();
				if (capturing.get())
				{
					return;
				}
				capturing.set(Boolean.TRUE);
				try
				{
					LogInfo info = new LogInfo(null, 0, s, nature, null);
					LogManager.this.getLogFile().write(info);
					for (LogListener l : systemListeners)
					{
						l.add(info);
					}
				}
				finally
				{
					capturing.set(Boolean.FALSE);
				}
			}
		}, true);
	}
}
