package melmevan.filemanager.log;

import melmevan.exception.WriteException;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Fichier de log &lt;dossier de log&gt;/&lt;nom&gt;.log : une ligne LogInfo.writeMessage par enregistrement, ajoutée en fin de
 * fichier. Le log est aussi un dump (dans son propre dossier de dump).
 */
public class LogFile implements ILogFile, IDump
{
	private final LogManager	manager;
	private final ILogID.LogID	id;
	private final File			file;
	private final LogDump		dump;

	LogFile(LogManager manager, ILogID.LogID id)
	{
		this.manager = manager;
		this.id = id;
		this.file = new File(LogManager.getLogFolder(), id.getName() + ".log");
		this.dump = new LogDump(this, ".txt", "");
	}

	/**
	 * Ecrit l'enregistrement puis le passe aux écouteurs du LogManager.
	 */
	@Override
	public void add(LogInfo info)
	{
		this.write(info);
		this.manager.fire(info);
	}

	/**
	 * Ecrit l'enregistrement dans le fichier seulement. Une erreur d'écriture est affichée sur la sortie d'erreur, hors du
	 * verrou du fichier (la sortie d'erreur peut être capturée vers un log).
	 */
	void write(LogInfo info)
	{
		IOException erreur = null;
		synchronized (this)
		{
			this.file.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(this.file, true))
			{
				out.write((info.writeMessage() + System.lineSeparator()).getBytes(StandardCharsets.ISO_8859_1));
			}
			catch (IOException e)
			{
				erreur = e;
			}
		}
		if (erreur != null)
		{
			System.err.println("Ecriture du log " + this.file + " : " + erreur);
		}
	}

	/** @return le dossier des dumps de ce log, null si le log n'a pas de dump */
	File getDumpRoot()
	{
		if (this.id.getDumpFolder() == IFolder.DumpFolder.NULL)
		{
			return null;
		}
		return new File(this.file.getAbsoluteFile().getParentFile(), "dump" + File.separator + this.id.getName());
	}

	int getNbDump()
	{
		return this.id.getNbDump();
	}

	/**
	 * @param title Fin du nom des dossiers du dump
	 * @return un dump dont les fichiers finissent par .txt
	 */
	public IDump createLogDump(String title)
	{
		return new LogDump(this, ".txt", title);
	}

	/**
	 * @param ext Fin du nom des fichiers du dump
	 * @param title Fin du nom des dossiers du dump
	 */
	public IDump createLogDumpExt(String ext, String title)
	{
		return new LogDump(this, ext, title);
	}

	@Override
	public void incFolder(Object name)
	{
		this.dump.incFolder(name);
	}

	@Override
	public void dumpBinary(ByteArray data, String info) throws WriteException
	{
		this.dump.dumpBinary(data, info);
	}

	@Override
	public void close() throws IOException
	{
		this.dump.close();
	}
}
