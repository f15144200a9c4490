package melmevan.filemanager.log;

import melmevan.exception.WriteException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dump d'un log. Les dossiers sont créés sous &lt;dossier de log&gt;/dump/&lt;nom du log&gt;, nommés
 * &lt;yyyyMMddHHmmss&gt;_&lt;n°&gt;[_&lt;titre&gt;] ; seuls les plus récents sont gardés (LogID.getNbDump). Chaque dumpBinary
 * écrit le fichier &lt;n°&gt;[_&lt;info&gt;]&lt;ext&gt; dans le dossier courant.
 */
public class LogDump implements IDump
{
	private static final AtomicInteger	SEQ		= new AtomicInteger();

	private final LogFile				log;
	private final String				ext;
	private final String				title;
	private File						folder	= null;
	private int							count	= 0;

	/**
	 * @param log Log du dump
	 * @param ext Fin des noms de fichier (extension)
	 * @param title Fin des noms de dossier
	 */
	LogDump(LogFile log, String ext, String title)
	{
		this.log = log;
		this.ext = ext == null ? "" : ext;
		this.title = title == null ? "" : title;
	}

	@Override
	public synchronized void incFolder(Object name)
	{
		File root = this.log.getDumpRoot();
		if (root == null)
		{
			return;
		}
		String n = name != null ? name.toString()
		        : TimeManager.FORMAT_DATE_HMS.currentTimeStamp() + String.format("_%04d", SEQ.incrementAndGet() % 10000)
		                + (this.title.isEmpty() ? "" : "_" + this.title);
		this.folder = new File(root, clean(n));
		this.folder.mkdirs();
		this.count = 0;
		File[] dirs = root.listFiles(File::isDirectory);
		if (dirs != null && dirs.length > this.log.getNbDump())
		{
			Arrays.sort(dirs);
			int toDelete = dirs.length - this.log.getNbDump();
			for (int i = 0; i < dirs.length && toDelete > 0; i++)
			{
				if (!dirs[i].getName().equals(this.folder.getName()))
				{
					delete(dirs[i]);
					toDelete--;
				}
			}
		}
	}

	/**
	 * Sans dossier ouvert, un dossier est d'abord créé.
	 */
	@Override
	public synchronized void dumpBinary(ByteArray data, String info) throws WriteException
	{
		if (this.log.getDumpRoot() == null)
		{
			return;
		}
		if (this.folder == null)
		{
			this.incFolder(null);
		}
		File f = new File(this.folder, String.format("%03d", this.count++) + (info == null || info.trim().isEmpty() ? "" : "_" + clean(info.trim())) + this.ext);
		try (OutputStream out = new FileOutputStream(f))
		{
			out.write(data.convertToString().getBytes(StandardCharsets.ISO_8859_1));
		}
		catch (IOException e)
		{
			throw new WriteException("Ecriture du dump " + f.getPath(), e, TypeFile.AUTRE);
		}
	}

	/**
	 * L'enregistrement va dans le log du dump.
	 */
	@Override
	public void add(LogInfo info)
	{
		this.log.add(info);
	}

	/**
	 * Ferme le dossier courant : le dumpBinary suivant en ouvrira un nouveau.
	 */
	@Override
	public synchronized void close() throws IOException
	{
		this.folder = null;
	}

	/** Caractères sûrs dans un nom de fichier. */
	private static String clean(String s)
	{
		return s.replaceAll("[^A-Za-z0-9._=()-]", "_");
	}

	private static void delete(File f)
	{
		File[] l = f.listFiles();
		if (l != null)
		{
			for (File c : l)
			{
				delete(c);
			}
		}
		f.delete();
	}
}
