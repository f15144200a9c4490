package melmevan.util.file;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.binary.BinaryFile;
import melmevan.filemanager.ini.SectionIniFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.filemanager.trait.BasicTextFile;
import melmevan.util.ByteArray;
import melmevan.util.array.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileTool {

	/** buffer size */
	public static final int _BUFFSIZE = 1048576;

	// loader
	public static ByteArray load(Directory dir, String file) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(dir, file);
		// A missing file gives an empty ByteArray rather than an error.
		if (!accesseurIn.exist()) {
			return new ByteArray();
		}
		BinaryFile binary = new BinaryFile(accesseurIn);
		binary.readFile();
		return binary.getByteArray();
	}

	/**
	 * load
	 * 
	 * @param file
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public static ByteArray load(String file) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(file);
		if (!accesseurIn.exist()) {
			return new ByteArray();
		}
		BinaryFile binary = new BinaryFile(accesseurIn);
		binary.readFile();
		return binary.getByteArray();
	}

	/**
	 * 
	 * @param file
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public static ArrayList<ByteArray> loadText(String file) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(file);
		// A missing file gives an empty list rather than an error.
		if (!accesseurIn.exist()) {
			return new ArrayList<ByteArray>();
		}
		BasicTextFile text = new BasicTextFile(accesseurIn);
		text.readFile();
		return text.getLignes();
	}

	/**
	 * load lignes apartir position
	 * 
	 * @param lstbt
	 * @param file
	 * @param start
	 * @throws ExceptionMelmevan
	 */
	public static void loadLignes(ArrayList<ByteArray> lstbt, String file, int start) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(file);
		if (!accesseurIn.exist()) {
			return;
		}

		FileAccesseur accesseur = new FileAccesseur(file);
		BinaryFile textfile = new BinaryFile(accesseur);
		textfile.readFile();
		// Only the content selected by start is split into lines, read with the platform default
		// charset.
		ByteArray bt = textfile.getByteArray().getByteArray(start);

		BufferedReader in = new BufferedReader(new InputStreamReader(bt.inputStream()));

		String line = null;
		try {
			// Lines are appended to the caller's list, which is not cleared; on a read error the
			// lines read so far are kept.
			while ((line = in.readLine()) != null) {
				lstbt.add(new ByteArray(line));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				ExceptionMelmevan.ignore(e, "fermeture en lecture"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * read text file
	 * 
	 * @param dir
	 * @param file
	 * @return
	 * @throws ExceptionMelmevan
	 */
	public static ArrayList<ByteArray> loadText(Directory dir, String file) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(dir, file);
		if (!accesseurIn.exist()) {
			return new ArrayList<ByteArray>();
		}
		BasicTextFile text = new BasicTextFile(accesseurIn);
		text.readFile();
		return text.getLignes();
	}

	/**
	 * write text file add <br>
	 * 
	 * @param dir
	 * @param file
	 * @param lstbyteArray
	 * @throws ExceptionMelmevan
	 */
	public static void writeText(Directory dir, String file, ArrayList<ByteArray> lstbyteArray) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(dir, file);
		BasicTextFile textfile = new BasicTextFile(accesseurIn);
		textfile.setData(lstbyteArray);
		textfile.writeFile();
	}

	/**
	 * write text file add <br>
	 * 
	 * @param file
	 * @param lstbyteArray
	 * @throws ExceptionMelmevan
	 */
	public static void writeText(String file, ArrayList<ByteArray> lstbyteArray) throws ExceptionMelmevan {
		FileAccesseur accesseurIn = new FileAccesseur(file);
		BasicTextFile textfile = new BasicTextFile(accesseurIn);
		textfile.setData(lstbyteArray);
		textfile.writeFile();
	}

	/**
	 * write input mode binary
	 * 
	 * @param dir
	 * @param file
	 * @param byteArray
	 * @throws ExceptionMelmevan
	 */
	public static void write(Directory dir, String file, ByteArray byteArray) throws ExceptionMelmevan {
		FileAccesseur accesseur = new FileAccesseur(dir, file);
		BinaryFile textfile = new BinaryFile(accesseur);
		textfile.setByteArray(byteArray);
		textfile.writeFile();
	}

	/**
	 * write input mode binary
	 * 
	 * @param file
	 * @param byteArray
	 * @throws ExceptionMelmevan
	 */
	public static void write(String file, ByteArray byteArray) throws ExceptionMelmevan {
		FileAccesseur accesseur = new FileAccesseur(file);
		BinaryFile textfile = new BinaryFile(accesseur);
		textfile.setByteArray(byteArray);
		textfile.writeFile();
	}

	/**
	 * delete path
	 * 
	 * @param file
	 * @return
	 */
	public static boolean delete(String file) {
		FileAccesseur accesseurIn = new FileAccesseur(file);
		// Deletion failure is reported by returning false, never by an exception.
		return new File(accesseurIn.toString()).delete();
	}

	/**
	 * Merge multiple files into one,
	 * 
	 * @param outputs
	 * @param dest
	 * @throws IOException
	 */
	public static void mergeParts(List<File> outputs, File dest) throws IOException {
		// Each input is mapped whole and read-only, and the gathering write keeps list order, so
		// parts must be passed in their original order.
		ByteBuffer[] buffers = new ByteBuffer[outputs.size()];
		for (int i = 0; i < outputs.size(); i++) {
			RandomAccessFile raf = new RandomAccessFile(outputs.get(i), "r");
			try {
				FileChannel channel = raf.getChannel();
				buffers[i] = channel.map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
			} finally {
				raf.close();
			}
		}
		FileOutputStream outFile = new FileOutputStream(dest);
		FileChannel out = outFile.getChannel();
		out.write(buffers);
		out.close();
	}

	/**
	 * Divide a file by part to facilitate its transfer or copy it.
	 * 
	 * @param lstFiles
	 * @param source
	 * @param dest
	 * @param partSize
	 * @throws IOException
	 */
	public static void copyParts(List<File> lstFiles, File source, File dest, int partSize) throws IOException {
		// Part sizes above _BUFFSIZE are rounded down to a whole multiple of it, e.g. 2,500,000
		// becomes 2 * 1,048,576 = 2,097,152; smaller sizes are kept as given.
		partSize = partSize <= _BUFFSIZE ? partSize : (partSize / _BUFFSIZE) * _BUFFSIZE;
		if (source == null) {
			return;
		}
		if (!source.exists()) {
			return;
		}
		if (dest == null) {
			return;
		}

		long filesize = source.length();

		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}

		FileInputStream sourceFile = null;
		FileOutputStream destinationFile = null;
		FileChannel in = null;
		FileChannel out = null;

		long transferred = 0;
		long tota = 0;
		int part = 0;
		try {
			sourceFile = new FileInputStream(source);
			in = sourceFile.getChannel();
			// The do-while always writes at least one part, so an empty source still produces one
			// empty file named dest.0.
			do {
				// Parts are named dest.0, dest.1 and so on, in source order, which is the order
				// mergeParts or copyFiles must receive them in.
				File filepart = new File(dest.getPath() + "." + part);
				destinationFile = new FileOutputStream(filepart);
				logcopy(source.getAbsolutePath(), filepart.getAbsolutePath());

				out = destinationFile.getChannel();
				// Each part copies at most partSize bytes from offset tota, and the last part
				// takes only the remainder, e.g. 5 MB with 2 MB parts gives parts of 2, 2 and 1
				// MB.
				transferred = in.transferTo(tota, Math.min(partSize, filesize - tota), out);
				tota += transferred;
				close(out);
				// Closed streams are nulled so the finally block only closes a part left open when
				// an exception stopped the loop.
				out = null;
				close(destinationFile);

				// A part is added to lstFiles only after it has been written and closed.
				lstFiles.add(filepart);
				destinationFile = null;
				part++;
			} while (transferred > 0 && tota < filesize);

		} finally {

			// close input
			close(in);
			// close output
			close(out);
			close(destinationFile);
			// close
			close(sourceFile);
		}
	}

	/**
	 * Fusion des fichiers
	 * 
	 * @param lstsource
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFiles(List<File> lstsource, File dest) throws IOException {
		if (dest == null) {
			return;
		}

		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();

		FileInputStream sourceFile = null;
		FileOutputStream destinationFile = null;
		FileChannel in = null;
		FileChannel out = null;

		try {
			destinationFile = new FileOutputStream(dest);
			out = destinationFile.getChannel();

			for (File source : lstsource) {
				sourceFile = new FileInputStream(source);
				in = sourceFile.getChannel();
				// Sources are appended in list order into dest, which is truncated first; each
				// source is closed before the next opens.
				long size = in.size();
				long pos = 0;
				long n;
				while (pos < size && (n = in.transferTo(pos, size - pos, out)) > 0) {
					pos += n;
				}
				close(in);
				close(sourceFile);
			}
		} finally {

			// close input
			close(in);
			close(sourceFile);
			// close output
			close(out);
			close(destinationFile);

		}
	}

	/**
	 * Copie un fichier sur le disque. Le repertoire parent du fichier de
	 * destination est cree si necessaire.
	 * 
	 * @param source
	 *            le fichier source
	 * @param dest
	 *            la copie du fichier source
	 * @param size
	 *            taille du tampon, par defaut si negative ou nulle
	 * @throws IOException
	 */
	public static void copyFileStream(File source, File dest, int size) throws IOException {

		if (source == null) {
			return;
		}
		if (!source.exists()) {
			return;
		}
		if (dest == null) {
			return;
		}

		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();

		BufferedInputStream input = new BufferedInputStream(new FileInputStream(source));
		BufferedOutputStream output;
		try {
			output = new BufferedOutputStream(new FileOutputStream(dest));
		} catch (IOException e) {
			close(input);
			throw e;
		}
		try {
			// A size of zero or less falls back to the default buffer size.
			if (size <= 0) {
				copyStream(input, output);
			} else {
				copyStream(input, output, size);
			}
		}

		finally {
			try {
				// The output is closed first so its buffer is flushed; close errors are only
				// printed, not thrown.
				output.close();
			} catch (IOException e) {
				System.err.println(e);
			}
			try {
				input.close();
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}

	/**
	 * fait une copie du fichier
	 * 
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFile(File source, File dest) throws IOException {
		if (source == null) {
			return;
		}
		if (!source.exists()) {
			return;
		}
		if (dest == null) {
			return;
		}

		if (dest.getParentFile() != null)
			dest.getParentFile().mkdirs();

		FileInputStream sourceFile = null;
		FileOutputStream destinationFile = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			logcopy(source.getAbsolutePath(), dest.getAbsolutePath());
			sourceFile = new FileInputStream(source);
			destinationFile = new FileOutputStream(dest);
			in = sourceFile.getChannel();
			out = destinationFile.getChannel();
			long size = in.size();
			long pos = 0;
			long n;
			while (pos < size && (n = in.transferTo(pos, size - pos, out)) > 0) {
				pos += n;
			}
		} finally {

			// close input
			close(in);
			// close output
			close(out);
			close(destinationFile);
			// close

			close(sourceFile);

		}

	}

	/**
	 * log file copy
	 * 
	 * @param source
	 * @param dest
	 */
	protected static void logcopy(String source, String dest) {
		String message = Utils.concat("Copie du fichier ", source, " vers ", dest);
		FileManager.getInstance().getLogFile().add(new LogInfo(message));
	}

	/**
	 * copy file<br>
	 * use input and ouput stream<br>
	 * use default buffer size
	 * 
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFile(Accesseur source, Accesseur dest) throws IOException, ExceptionMelmevan {
		if (source == null) {
			return;
		}
		if (dest == null) {
			return;
		}

		InputStream sourceFile = null;
		OutputStream destinationFile = null;

		// Only a FileAccesseur has its path turned into a File here, so parent folders are created
		// only for it.
		if (dest instanceof FileAccesseur) {
			createFolder((FileAccesseur) dest);
		}

		try {
			sourceFile = source.getInputStream();
			destinationFile = dest.getOutputStream();
			copyStream(sourceFile, destinationFile);
		} finally {
			close(destinationFile);
			// close
			close(sourceFile);

		}
	}

	/**
	 * create parent folder if not exist
	 */
	protected static boolean createFolder(FileAccesseur dest) {
		File f = new File(dest.toString());
		// mkdirs also returns false when the folder already exists, so false does not mean
		// failure.
		return f.getParentFile() != null && f.getParentFile().mkdirs();
	}

	/**
	 * copy sream with buffer generic
	 * 
	 * @param sourceFile
	 * @param destinationFile
	 * @throws IOException
	 */
	public static void copyStream(InputStream sourceFile, OutputStream destinationFile) throws IOException {
		copyStream(sourceFile, destinationFile, _BUFFSIZE);
	}

	/**
	 * copy sream with buffer generic
	 * 
	 * @param sourceFile
	 * @param destinationFile
	 * @param size
	 * @throws IOException
	 */
	public static void copyStream(InputStream sourceFile, OutputStream destinationFile, int size) throws IOException {

		// Example: size 0 or -5 gives a 1,048,576-byte buffer.
		int buffsize = (size > 0 ? size : _BUFFSIZE);
		byte[] buffer = new byte[buffsize];
		int n = 0;

		// Copies until read returns -1; neither stream is closed here, that is left to the caller.
		while ((n = sourceFile.read(buffer, 0, buffsize)) > -1) {
			destinationFile.write(buffer, 0, n);
		}
	}

	/**
	 * 
	 * @param in
	 */
	public static void close(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				System.err.println(e);
			}

		}
	}

	/**
	 * 
	 * @param in
	 */
	public static void closeException(Closeable in) throws IOException {
		if (in != null) {
			in.close();
		}
	}

	/**
	 * load Folder
	 * 
	 * @param section
	 */
	public static void loadFolder(SectionIniFile<?> section) {
		// Each name in the section is a directory key, and its value becomes that directory's
		// folder.
		for (String x : section.getListname()) {
			String value = section.getValue(x);
			System.out.println(Utils.concat(x, "=>", value));
			Directory d = FileManager.getInstance().getDirectory(x);
			d.setFolder(value);
		}
	}

	/**
	 * 
	 * @param dir
	 * @return
	 */
	public static String expandPath(String dir) {

		try {
			// On failure the path is returned unchanged.
			dir = new File(dir).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dir;
	}

	/**
	 * comparateur
	 * 
	 * @param f1
	 * @param f2
	 * @return
	 * @throws IOException
	 */
	public static boolean compareFile(File f1, File f2) throws IOException {
		// Compares canonical paths, not content, so two relative paths to the same file are equal.
		return f1.getCanonicalPath().equals(f2.getCanonicalPath());
	}

	/**
	 * 
	 * @param s
	 * @return
	 */
	public static String replaceSepDir(String s) {
		// Backslashes become slashes and a trailing slash is ensured, e.g. "a\b" gives "a/b/".
		String tmp = s.replaceAll("[\\\\]", "/");
		return tmp.endsWith("/") ? tmp : tmp + "/";
	}

	/**
	 * 
	 * @param folder
	 * @return
	 */
	public static boolean deleteFolderFiles(File folder) {
		// Only direct children are deleted; a non-empty subfolder stays, and then the final delete
		// fails and returns false.
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
		return folder.delete();
	}

	/**
	 * 
	 * @param folder
	 * @return
	 */
	public static boolean deleteFolderTree(File folder) {

		if (folder.isDirectory()) {
			List<File> lstf = new ArrayList<File>();
			// With addFolders true, listTree adds each subfolder after its contents, so files are
			// deleted before the folders holding them.
			for (File f : listTree(folder, null, lstf, true)) {
				f.delete();
			}
			return folder.delete();
		}
		return false;
	}

	/**
	 * list file tree
	 * 
	 * @param f
	 * @param filter
	 * @param lst
	 * @param addFolders
	 *            : add folder as file
	 * @return
	 */
	public static List<File> listTree(File f, FileFilter filter, List<File> lst, boolean addFolders) {
		// A missing folder leaves lst unchanged; results are always appended to the caller's list.
		if (f.exists()) {
			File[] files = filter == null ? f.listFiles() : f.listFiles(filter);
			for (File newf : files) {
				if (newf.isDirectory()) {
					// Recursing before adding the folder puts every folder after its own entries
					// in the list.
					listTree(newf, filter, lst, addFolders);
					if (addFolders) {
						lst.add(new File(f, newf.getName()));
					}
				} else {
					lst.add(new File(f, newf.getName()));
				}
			}
			return lst;
		}
		return lst;
	}

	/**
	 * list the files of a folder, without sub folders
	 * 
	 * @param f
	 * @param filter
	 * @param lst
	 * @return
	 */
	public static List<File> listFilesNoDirectory(File f, FileFilter filter, List<File> lst) {

		if (f.exists()) {
			File[] files = filter == null ? f.listFiles() : f.listFiles(filter);
			for (File newf : files) {
				// Subfolders are skipped, and the filter, when given, is applied before that test.
				if (!newf.isDirectory()) {
					lst.add(new File(f, newf.getName()));
				}
			}
			return lst;
		}
		return lst;
	}

}
