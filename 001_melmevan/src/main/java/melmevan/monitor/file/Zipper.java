/*
 * Builds zip archives from files and folders, splitting them into numbered parts once an
 * entry-count limit is reached, and extracts zip archives into a folder. The inner writer is
 * opened on the first added file. Each part is written to a temporary file beside its target, may
 * be file-locked, and is renamed to the target name when closed. Entry names are paths relative to
 * the root folder. Folder entries are written once per part and tracked in a shared collection
 * that is cleared on rollover. Errors go into a list and a flag that stops further writing; run()
 * closes the current part, and report() logs and rethrows the first error.
 */
package melmevan.monitor.file;

import melmevan.archive.IArchiver;
import melmevan.constant.IArchive;
import melmevan.core.Console;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.ILogFile;
import melmevan.monitor.exception.MonitorCancelException;
import melmevan.monitor.exception.MonitorException;
import melmevan.monitor.log.LogTool;
import melmevan.monitor.progress.IProgress;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper implements IArchiver {
	
	/**
	 * Read by getLimitDate as a number of days and turned into a cutoff timestamp.
	 */
	public static final String PROP_ZIPPER_LAST = "zipper.last";
	/**
	 * Maximum entries per archive part; absent or 0 means no limit, since testNewEntry only acts
	 * when the value is above zero.
	 */
	public static final String PROP_ZIPPER_MAX_ENTRIES = "zipper.maxEntries";

	private static final String FICHIER_VEROUILLE_PAR_UN_AUTRE_PROCESSUS = " Fichier verouillé par un autre processus";

	/**
	 * One megabyte; byte counts are divided by it for progress units and for the checkpoints at
	 * which logTime runs.
	 */
	private static final int STEP_SIZE = 1024 * 1024;

	private ILogFile lf=null;

	protected static final String ZIP = ".zip";

	/**
	 * Bit flags tested with & against TEST_ONLY; with the mask at 0, every test behaviour is off.
	 */
	public static int TEST_ONLY = 0;
	public static int TEST_ONLY_CLOSE = 1;
	public static int TEST_ONLY_FOLDER_TREE = 2;
	public static int TEST_ONLY_BUFFER_LARGE = 4;
	public static int TEST_ONLY_SKIP_FILE_INFO = 8;

	
	IProgress progress;
	String folderArchive;
	String nomArchive;
	Date d;
	File ffolderRoot;
	/**
	 * When set, each part goes into a month subfolder and its name is built from the rolling
	 * pattern.
	 */
	RollingZipFile rollingFile = null;
	/**
	 * Receives every archived file and runs only after the archive closed without error.
	 */
	IArchiver deleteAfter;
	/**
	 * Final path of the current part; openFile sets it, and closeZipWrite renames the temporary
	 * file to it.
	 */
	String zipFile = "";
	File tmpzipFile;
	boolean close;
	ZipWrite writer;
	ZipRead reader;
	List<Exception> lstErr = new ArrayList<Exception>();
	boolean flagErr = false;

	/**
	 * Folder entries already written into the current part; testNewEntry clears it when a new part
	 * starts so the folders are written again.
	 */
	Collection<String> dirsArchive = (TEST_ONLY & TEST_ONLY_FOLDER_TREE) > 0 ? new TreeSet<String>() : new ArrayList<String>();

	long timeMillis;
	long timeProgress;

	/**
	 * Bytes processed so far; nextsize is the next multiple of STEP_SIZE at which logTime reports.
	 */
	long filesize;
	long nextsize;

	/**
	 * Size and modification time of the file being added, set by addFileArchive and copied into
	 * the entry header by addFileBufferedEntry.
	 */
	long currentSize;
	long currentTime;
	
	/**
	 * Cache of the last folder and its relative name; "-1" ensures the first folder never matches.
	 */
	private String oldArchiveFolder = "";
	private String oldFolder = "-1";
	long	calcTota;
	/**
	 * Number of parts opened so far; nextNomArchive uses it as the name suffix.
	 */
	private int nbPart = 0;

	public Zipper() {
	}

	public Zipper(File ffolderRoot, Date d, String folderArchive, String nomArchive) {
		// Strips a trailing zip extension, because openFile and RollingZipFile append ZIP
		// themselves.
		nomArchive = nomArchive.replaceAll("(\\.zip|.ZIP)$" ,"");
		this.folderArchive = folderArchive;
		this.nomArchive = nomArchive;
		this.d = d;
		if (ffolderRoot.exists()) {
			this.ffolderRoot = ffolderRoot;
		} else {
			this.ffolderRoot = ffolderRoot;
		}
	}

	public void setLogFile(ILogFile lf) {
		this.lf = lf;
	}

	public void setDeleteArchiver(IArchiver deleteAfter) {
		this.deleteAfter = deleteAfter;
	}

	public void setRollingFile(RollingZipFile rollingFile) {
		this.rollingFile = rollingFile;
	}

	public void setZipFile(String zipFile) {
		this.zipFile = zipFile;
	}

	public void setProgress(IProgress progress) {
		this.progress = progress;
		if (progress != null) {
			// Starts without a selection; buildArchive and extractArchive switch to SEL_WAIT once
			// they know the total.
			progress.setMode(IProgress.PROGRESS_UI_MODE.NOSEL_NOWAIT);
		}
	}

	/**
	 * Loads each file whole into memory through addFileEntry, while addFileArchiveNormal streams
	 * it. A folder equal to the root gives top-level entries. A relative name starting with "/" (a
	 * folder outside the root) has its first segment turned into the base folder: for example
	 * "/data/x/" gives idx 5, base "/data" and prefix "x/".
	 */
	@Override
	public void addFile(String folder, String file) {
		if (writer==null) {
			writer= new ZipWrite();
			writer.openZip();
		}
		if (flagErr) {
			return;
		}
		try {
			String archiveFolder = oldArchiveFolder;
			if (!oldFolder.equals(folder)) {
				archiveFolder = relativize(folder);
				oldArchiveFolder = archiveFolder;
			}
			File fbasefolder = ffolderRoot;
			if (fbasefolder.getPath().equals(folder)) {
				archiveFolder = "";
				// Setting oldFolder here makes the check below skip folder entries for the root.
				oldFolder = folder;
			} else if (archiveFolder.startsWith("/")) {
				int idx = archiveFolder.indexOf("/", 2);
				if (idx >= 0) {
					fbasefolder = new File(archiveFolder.substring(0, idx));
					archiveFolder = archiveFolder.substring(idx + 1);
				}
			}
			// May roll over to a new part and reset oldFolder to "", so the folder check below
			// writes the folder entries again in the new part.
			writer.testNewEntry(1);
			if (!oldFolder.equals(folder)) {
				writer.addFolderEntry(archiveFolder, folder);
			}
			int nbBytes = writer.addFileEntry(fbasefolder, archiveFolder + file);
			oldFolder = folder;

			// A negative count means the source was not a regular file; it is neither counted nor
			// passed to deleteAfter.
			if (nbBytes<0) {
				return;
			}
			filesize += nbBytes;
			if (filesize > nextsize) {
				logTime(false);
			}
			if (deleteAfter != null) {
				deleteAfter.addFile(archiveFolder, file);
			}
		} catch (IOException e) {
			e.printStackTrace();
			flagErr = true;
			lstErr.add(e);
		} catch (MonitorCancelException e) {
			e.printStackTrace();
			flagErr = true;
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
			flagErr = true;
			lstErr.add(e);
		}
	}

	@Override
	public IArchive.MODE_ARCHIVE getMode() {
		return IArchive.MODE_ARCHIVE.ZIP;
	}

	public boolean getFlagError() {
		return flagErr;
	}

	@Override
	public int run() {
		// The return code is taken before closing, so a failed rename in closeZipWrite only stops
		// deleteAfter from running.
		int retErr = flagErr ? 1 : 0;
		// A second call, or a call after opening failed, returns without closing again.
		if (close) {
			return retErr;
		}
		try {
			logTime(true);
		} catch (MonitorCancelException e) {
			e.printStackTrace();
			flagErr = true;
		}
		if (writer != null) {
			closeZipWrite();
		}
		if (!flagErr && deleteAfter != null) {
			deleteAfter.run();
		}
		close = true;
		return retErr;
	}

	@Override
	public String getFileName() {
		return zipFile;
	}

	/**
	 * Places parts in a subfolder named from the first six characters of the TimeManager
	 * timestamp. The file name comes from filePattern with $name and $date replaced. For example,
	 * name "backup" gives "backup_" followed by the full timestamp and ".zip".
	 */
	public static class RollingZipFile {
		int maxKb = 1024;
		String rollingDatePattern = "yyyyMM";
		String filePattern = "$name_$date";

		public File getFile(Date d, File dir, String name) {
			String date = TimeManager.FORMAT_DATE.getTimeStamp(d);

			File fdir = getFolder(dir, d);
			fdir.mkdirs();

			// quoteReplacement keeps any $ or \ in the name from being read as a group reference.
			String file = filePattern.replaceAll("\\$name", java.util.regex.Matcher.quoteReplacement(name)).replaceAll("\\$date", date) + ZIP;
			return new File(fdir, file);
		}

		public File getFolder(File dir, Date d) {
			String date = TimeManager.FORMAT_DATE.getTimeStamp(d);
			String dateMonth = date.substring(0, 6);
			return new File(dir, dateMonth + File.separator);
		}
	}

	public class ZipRead {

	}

	/**
	 * When the file-lock property is on, tries an exclusive lock on the output channel; tryLock
	 * returns null if another program holds it, and that raises MonitorException.
	 */
	public class ZipLocker {
		FileLock lock;
		boolean useLock = MyProperties.getPropertyFileLock();

		public boolean testLock(FileOutputStream stream) throws IOException, MonitorException {
			if (useLock) {
				lock = stream.getChannel().tryLock();
				if (lock == null) {
					throw new MonitorException(FICHIER_VEROUILLE_PAR_UN_AUTRE_PROCESSUS + " : " + zipFile);
				}
				System.out.println("locked " + zipFile);
			}
			return isAccessible();
		}

		/**
		 * Returns false only when locking is enabled and no lock was obtained.
		 */
		public boolean isAccessible() {
			if (useLock && lock == null) {
				return false;
			}
			return true;
		}

		public void releaseLock() {
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes one part at a time between openZip and close; nbEntries counts the entries in the
	 * current part and is compared with nbMaxEntries.
	 */
	public class ZipWrite {

		ZipOutputStream zos;
		/**
		 * Parents are pushed from innermost to outermost, so popping writes the outermost folder
		 * first.
		 */
		Deque<String> folderEntry = new ArrayDeque<>();

		ZipLocker ziplock;
		long limitDate;
		long nbMaxEntries = 0;

		int bufSize = (TEST_ONLY & TEST_ONLY_BUFFER_LARGE) > 0 ? 8192 : 1024;

		private long nbEntries = 0;

		/**
		 * True when no cutoff is set, or when the file was modified after the cutoff.
		 */
		public boolean testLimit(String path) {
			if (limitDate > 0) {
				long lastmodified = new File(path).lastModified();
				if (lastmodified > limitDate) {
					return true;
				}
				return false;
			}
			return true;
		}

		/**
		 * Rolls over when the new entries would exceed the limit. For example, with a limit of
		 * 100, 99 entries and nbNew 2, the total of 101 closes this part and opens name_2. With
		 * the close test flag set, the JVM exits at the first rollover.
		 */
		public void testNewEntry(int nbNew) {
			if (nbMaxEntries > 0 && nbEntries + nbNew > nbMaxEntries) {
				if ((TEST_ONLY & TEST_ONLY_CLOSE) > 0) {
					closeZipWrite();
					System.exit(1);
				}
				closeZipWrite();
				openZip();
				dirsArchive.clear();
				oldFolder = "";
			}
		}

		/**
		 * Reads the limit properties again for every part. If opening fails, close is set so run()
		 * returns early without closing.
		 */
		public void openZip() {
			if (flagErr) {
				return;
			}
			limitDate = 0;
			nbEntries = 0;
			nbMaxEntries = getMaxEntries();
			limitDate = getLimitDate();
			try {
				// Called here to recompute nextsize from the current byte count.
				logTime(false);
			} catch (MonitorCancelException e1) {
				flagErr = true;
			}
			try {
				zos = new ZipOutputStream(new BufferedOutputStream(openFile()));
			} catch (IOException e) {
				e.printStackTrace();
				flagErr = true;
				lstErr.add(e);
				close = true;
			} catch (MonitorException e) {
				e.printStackTrace();
				flagErr = true;
				lstErr.add(e);
				close = true;
			}
		}

		/**
		 * append is always false here, so the existing target is deleted and data goes to a fresh
		 * temporary file. If the lock check fails, the stream is closed before the exception
		 * propagates.
		 */
		private FileOutputStream openFile() throws IOException, MonitorException {
			boolean append = false;
			nbEntries = 0;
			File fdir = new File(folderArchive);
			fdir.mkdirs();
			String nom = nextNomArchive();
			File f = new File(fdir, nom + ZIP);
			if (rollingFile != null) {
				f = rollingFile.getFile(d, fdir, nom);
			}
			zipFile = f.getPath();
			tmpzipFile = f;
			if (!append) {
				f.delete();
				tmpzipFile = getNextTempFile(zipFile);
				registerFiles();
			}
			ziplock = new ZipLocker();
			FileOutputStream fout = new FileOutputStream(tmpzipFile, append);
			try {
				ziplock.testLock(fout);
			} catch (IOException | MonitorException e) {
				fout.close();
				throw e;
			}
			return fout;
		}

		/**
		 * Probes zip.temp1, zip.temp2 and so on, and returns the first name that does not exist.
		 * With clean set, it deletes existing ones older than two days along the way.
		 */
		private File loopTempFile(String zip, boolean clean) {
			int dureedeVie = 2;
			String ext = ".temp";
			int i = 1;
			String temp = "";
			File fret = null;
			// 86,400,000 milliseconds, one day.
			long dayMillis = 24 * 60 * 60000;
			boolean exists = false;
			do {
				temp = zip + ext + i;
				fret = new File(temp);
				exists = fret.exists();
				if (clean && exists) {
					long nbMillis = System.currentTimeMillis() - fret.lastModified();
					if (nbMillis > dureedeVie * dayMillis) {
						fret.delete();
					}
				}
				i++;
			} while (exists);
			return fret;
		}

		/**
		 * The cleaning pass can free low slots. For example, if .temp1 is stale and .temp2 is
		 * fresh, the second pass returns .temp1.
		 */
		private File getNextTempFile(String zip) {
			loopTempFile(zip, true);
			File fret = loopTempFile(zip, false);
			// Removed at JVM exit if it was never renamed to the final archive.
			fret.deleteOnExit();
			return fret;
		}

		/**
		 * Walks up the parent chain from archiveFolder and pushes each name not yet in
		 * dirsArchive. It stops at an empty or null parent or at one already written. An empty
		 * source folder path adds nothing.
		 */
		public void addFolderEntry(String archiveFolder, String folder) throws IOException {
			if (folder.isEmpty()) {
				return;
			}
			String foldercreate = archiveFolder;
			while (!StringUtils.isEmpty(foldercreate) && !dirsArchive.contains(foldercreate)) {
				folderEntry.push(foldercreate);
				foldercreate = new File(foldercreate).getParent();
				if (foldercreate != null) {
					foldercreate = FileTool.replaceSepDir(foldercreate);
				}
			}
			// Reserves room for all pending folders plus the file that follows.
			testNewEntry(folderEntry.size() + 1);
			// After a rollover dirsArchive is empty, so the parents written to the previous
			// archive are pushed again.
			while (!StringUtils.isEmpty(foldercreate) && !dirsArchive.contains(foldercreate)) {
				folderEntry.push(foldercreate);
				foldercreate = new File(foldercreate).getParent();
				if (foldercreate != null) {
					foldercreate = FileTool.replaceSepDir(foldercreate);
				}
			}
			while (!folderEntry.isEmpty()) {
				String dir = folderEntry.pop();
				ZipEntry entry = new ZipEntry(dir);
				zos.putNextEntry(entry);
				nbEntries++;
				dirsArchive.add(dir);
			}
		}

		/**
		 * Returns -1 for anything that is not a regular file. Otherwise the entry gets the file's
		 * size and time unless the skip flag is set, and the byte count of the loaded content is
		 * returned.
		 */
		public int addFileEntry(File fbasefolder, String entryname) throws IOException, ExceptionMelmevan {
			File fsource = new File(fbasefolder, entryname);
			if (!fsource.isFile()) {
				return -1;
			}
			ByteArray bt = FileTool.load(fsource.getPath());
			ZipEntry entry = new ZipEntry(entryname);
			if ((TEST_ONLY & TEST_ONLY_SKIP_FILE_INFO) == 0) {
				entry.setSize(fsource.length());
				entry.setTime(fsource.lastModified());
			}
			zos.putNextEntry(entry);
			nbEntries++;
    		bt.writeInto(zos);

			zos.closeEntry();
			return bt.length();
		}

        /**
         * Streams the file in bufSize chunks and returns the bytes copied. The entry and the input
         * are closed in finally even when writing fails.
         */
        public int addFileBufferedEntry(String basefolder, String entryname) throws IOException {
            String fileAbsolutePath = basefolder + File.separatorChar + entryname;
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(fileAbsolutePath));
            ZipEntry zipEntry = new ZipEntry(entryname);
            int tota = 0;
            try {
                // A zero time means the header fields were not recorded (skip flag), so the entry
                // keeps the defaults of ZipEntry.
                if (currentTime!=0) {
                    zipEntry.setSize(currentSize);
                    zipEntry.setTime(currentTime);
                }
                zos.putNextEntry(zipEntry);
				nbEntries++;

	            byte[] dataToWrite = new byte[bufSize];
				int length;
				while ((length = inputStream.read(dataToWrite)) > 0) {
				    zos.write(dataToWrite, 0, length);
				    tota += length;
				}

				return tota;
            } finally {
				zos.closeEntry();
            	inputStream.close();
            }
        }

		public void close() {
			// Releases the lock before closing the stream that owns the locked channel.
			ziplock.releaseLock();
			FileTool.close(zos);
		}
	}

	/**
	 * With rolling enabled, parts live in the month subfolder rather than in folderArchive itself.
	 */
	public String getZipFolder() {
		return rollingFile == null ? folderArchive : rollingFile.getFolder(new File(folderArchive), d).getPath();
	}

	public boolean isClosed() {
		return close;
	}

	/**
	 * Rounds filesize down to whole megabytes and adds one step. For example, 2,621,440 bytes
	 * gives 2 × 1,048,576 + 1,048,576 = 3,145,728. The first call only records the start time. The
	 * +1 ms keeps the rate division from dividing by zero.
	 */
	private void logTime(boolean log) throws MonitorCancelException {
		long step = STEP_SIZE;
		nextsize = filesize / step * step + step;

		long time1 = System.currentTimeMillis();
		if (timeMillis == 0) {
			timeMillis = time1;
			return;
		}
		float time = (time1 - timeMillis + 1) / 1000f;
		int transfertrate = Math.round(filesize / 1024 / time);

		String msg = filesize / 1024 + " KB " + time + "s, " + transfertrate + "KB/s";
		Console.printTest(msg);

		if (progress != null) {
			// Reports the number of megabytes reached plus one, in the same unit as the total
			// given to begin.
			progress.setSelection((int) (nextsize / (STEP_SIZE)));
		}
		if (log) {
			msg = "zip " + nomArchive + " " + filesize/1024 + " KB traités en " + time + "s (" + transfertrate + "KB/s)";
			LogTool.trace(lf, msg);
		}
	}

	/**
	 * Recursively sums the lengths of files accepted by the filter; the filter also decides which
	 * subfolders are visited. A missing path or an unlistable folder adds 0.
	 */
	private long estimateFolderSize(File f, FileFilter filter) {
		long tota = 0;
		if (f.exists()) {
			if (!f.isDirectory()) {
				tota += new File(f.getParent(), f.getName()).length();
				return tota;
			}
			File[] lstf = filter == null ? f.listFiles() : f.listFiles(filter);
			if (lstf == null) {
				return tota;
			}
			for (File newf : lstf) {
				if (newf.isDirectory()) {
					tota += estimateFolderSize(newf, filter);
				} else {
					tota += new File(f.getPath(), newf.getName()).length();
				}
			}
			return tota;
		}
		return tota;
	}

	/**
	 * When progress is shown, it first sums the source sizes to set the range in megabyte steps.
	 * It then adds each listed item recursively and finally closes through run(). Any Throwable is
	 * wrapped and kept for report.
	 */
	public int buildArchive(File srcFolder, List<String> lstFileOrFolder, FileFilter filter) throws MonitorException {
		long total = 0;

		if (progress != null) {
			long time1 = System.currentTimeMillis();
			for (String fileorfolder : lstFileOrFolder) {
				calcTota = 0;
				total += estimateFolderSize(new File(srcFolder, fileorfolder), filter);
			}
			float time = (System.currentTimeMillis() - time1 + 1) / 1000f;
			int transfertrate = Math.round(total / 1024 / time);
			Console.printTest("EstimateFolderSize:" + time + ".s, " + transfertrate + " KB/s");

			total = total / (STEP_SIZE);
			progress.setMode(IProgress.PROGRESS_UI_MODE.SEL_WAIT);
			progress.begin("",(int) total);
		}
		try {
			for (String fileorfolder : lstFileOrFolder) {
				addFileArchive(new File(srcFolder, fileorfolder), filter, true);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			lstErr.add(new MonitorException("Echec de l'archivage " + e.getMessage()));
		}

		return run();
	}





	/**
	 * For a regular file, records its size and time and adds it under its parent folder. An empty
	 * folder gets a folder entry only when addFolders is true. Subfolders are recursed with the
	 * same filter.
	 */
	private void addFileArchive(File f, FileFilter filter, boolean addFolders) {
		if (f.exists()) {
			if (!f.isDirectory()) {
				if ((TEST_ONLY & TEST_ONLY_SKIP_FILE_INFO) == 0) {
					currentTime = f.lastModified();
					currentSize = f.length();
				}
				addFileArchiveNormal(f.getParent(), f.getName());
				return;
			}
			File[] lstf = filter == null ? f.listFiles() : f.listFiles(filter);
			if (lstf == null) {
				return;
			}
			if (lstf.length == 0 && addFolders) {
				addFileArchiveDir(f.getPath(), "");
			}
			for (File newf : lstf) {
				if (newf.isDirectory()) {
					addFileArchive(newf, filter, addFolders);
				} else {
					if ((TEST_ONLY & TEST_ONLY_SKIP_FILE_INFO) == 0) {
						currentTime = newf.lastModified();
						currentSize = newf.length();
					}
					addFileArchiveNormal(f.getPath(), newf.getName());
				}
			}
		}
	}

	/**
	 * Uses the same path logic as addFile but streams the file. On an I/O failure it traces the
	 * path before stopping further writes.
	 */
	private void addFileArchiveNormal(String folder, String file) {
		if (writer==null) {
			writer = new ZipWrite();
			writer.openZip();
		}
		if (flagErr) {
			return;
		}
		try {
			String archiveFolder = oldArchiveFolder;
			if (!oldFolder.equals(folder)) {
				archiveFolder = relativize(folder);
				oldArchiveFolder = archiveFolder;
			}
			File fbasefolder = ffolderRoot;
			if (fbasefolder.getPath().equals(folder)) {
				archiveFolder = "";
				oldFolder = folder;
			} else if (archiveFolder.startsWith("/")) {
				int idx = archiveFolder.indexOf("/", 2);
				if (idx >= 0) {
					fbasefolder = new File(archiveFolder.substring(0, idx));
					archiveFolder = archiveFolder.substring(idx + 1);
				}
			}
			writer.testNewEntry(1);
			if (!oldFolder.equals(folder)) {
				writer.addFolderEntry(archiveFolder, folder);
			}
			int nbBytes = writer.addFileBufferedEntry(fbasefolder.getPath(), archiveFolder + file);
			oldFolder = folder;

			if (nbBytes<0) {
				return;
			}
			filesize += nbBytes;
			if (filesize > nextsize) {
				logTime(false);
			}
			if (deleteAfter != null) {
				deleteAfter.addFile(archiveFolder, file);
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.trace(lf,"Echec d'archivage: " + folder + file);
			flagErr = true;
		    lstErr.add(e);
		} catch (MonitorCancelException e) {
			e.printStackTrace();
			flagErr = true;
			lstErr.add(e);
		}
	}

	/**
	 * Used for empty folders only. It always relativizes and drops the first segment of a name
	 * starting with "/", without checking the entry budget.
	 */
	private void addFileArchiveDir(String folder, String file) {
		if (writer==null) {
			writer = new ZipWrite();
			writer.openZip();
		}
		if (flagErr) {
			return;
		}
		try {
			String archiveFolder = relativize(folder);
			if (archiveFolder.startsWith("/")) {
				int idx = archiveFolder.indexOf("/", 2);
				if (idx >= 0) {
					archiveFolder = archiveFolder.substring(idx + 1);
				}
			}
			writer.addFolderEntry(archiveFolder, folder);
		} catch (IOException e) {
			e.printStackTrace();
			flagErr = true;
			lstErr.add(e);
		}
	}


	/**
	 * URI relativize returns the folder's own path when it is not under the root, giving a name
	 * starting with "/". The part after the last case-insensitive occurrence of the root name is
	 * then kept. For example, root /backup/data and folder /mnt/data/x give "/mnt/data/x/": the
	 * index is 5, 5+4 = 9 < 10, so the result is "x/".
	 */
	public String relativize(String folder) {
		File ffolder = new File(folder);
		String archiveFolder = FileTool.replaceSepDir(ffolderRoot.toURI().relativize(ffolder.toURI()).getPath());
		String rootName = ffolderRoot.getName();
		if (archiveFolder.startsWith("/")) {
			int indexName = archiveFolder.toLowerCase().lastIndexOf(rootName.toLowerCase());
			if (indexName >= 0 && indexName + rootName.length() < folder.length() - 1) {
				archiveFolder = archiveFolder.substring(indexName + rootName.length() + 1);
			}
		}
		return archiveFolder;
	}

	/**
	 * Sums the uncompressed sizes of file entries to size the extraction progress range.
	 */
	private long estimateArchiveSize(String zipfile) throws IOException {
		ZipFile zip = new ZipFile(zipfile);
		try {
			Enumeration<? extends ZipEntry> zipEnum = zip.entries();
			long tota = 0;
			while (zipEnum.hasMoreElements()) {
				ZipEntry ze = zipEnum.nextElement();
				if (!ze.isDirectory()) {
					tota += ze.getSize();
				}
			}
			return tota;
		} finally {
			zip.close();
		}
	}

	/**
	 * Streams the entries in order and creates folders and files under folderExtract. Each file
	 * gets its entry time back and advances progress. Names, folders included, are appended to
	 * lstEntries when it is given.
	 */
	public void extractArchive(List<String> lstEntries, String folderExtract, String zipfile) throws IOException, MonitorException {
		if (progress != null) {
			long total = estimateArchiveSize(zipfile);
			total = total / (STEP_SIZE);

			progress.setMode(IProgress.PROGRESS_UI_MODE.SEL_WAIT);
			progress.begin("",(int) total);
		}

		FileInputStream fis = new FileInputStream(zipfile);
		ZipInputStream zis = new ZipInputStream(fis);
		try {
			String rootPath = new File(folderExtract).getCanonicalPath();
			for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
				File f = new File(folderExtract, ze.getName());
				// skip entries that would be written outside the extraction folder
				String entryPath = f.getCanonicalPath();
				if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator)) {
					continue;
				}
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					// an archive made elsewhere may hold a file without the entry of its folder
					f.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(f);
					try {
						FileTool.copyStream(zis, fos);
					} finally {
						fos.close();
					}
					f.setLastModified(ze.getTime());
					filesize += ze.getSize();
					if (filesize > nextsize) {
						logTime(false);
					}
				}
				if (lstEntries != null) {
					lstEntries.add(ze.getName());
				}
			}
		} finally {
			FileTool.close(zis);
			FileTool.close(fis);
		}
	}

	/**
	 * Logs every collected error and then throws the first one, wrapped in MonitorException when
	 * it is another type; with no errors it returns quietly.
	 */
	public void report() throws MonitorException {
		if (!lstErr.isEmpty()) {
			for (Exception e : lstErr) {
				if (e instanceof ExceptionMelmevan) {
					LogTool.error(lf,  (ExceptionMelmevan) e);
				} else {
					LogTool.error(lf,  new MonitorException(e.getMessage(), e, 0));
				}
			}
			throw (lstErr.get(0) instanceof MonitorException) ? (MonitorException) lstErr.get(0) : new MonitorException(lstErr.get(0));
		}
	}

	/**
	 * After an error the temporary file is left in place and only removed at exit. Otherwise the
	 * target is replaced by renaming the temporary file, and a failed rename sets the error flag.
	 */
	public void closeZipWrite() {
		writer.close();
		if (!flagErr) {
			File newZip = new File(zipFile);
			newZip.delete();
			flagErr = !tmpzipFile.renameTo(new File(zipFile));
		}
	}

	/**
	 * Name of the next archive part: the name itself for the first, then name_2, name_3...
	 */
	public String nextNomArchive() {
		// nbPart is compared before it is incremented, so the second call sees 2 and the suffix
		// equals the count of parts opened.
		return nbPart++ == 0 ? nomArchive : nomArchive + "_" + nbPart;
	}

	/**
	 * Converts days into milliseconds before now; for example "7" gives 604,800,000 ms. An absent
	 * property returns 0, meaning no cutoff.
	 */
	public long getLimitDate() {
		String delaiJ = System.getProperty(PROP_ZIPPER_LAST, "");
		if (!StringUtils.isEmpty(delaiJ)) {
			long delai = StringUtils.parseInteger(delaiJ);
			delai = delai * 24 *  60 * 60000;
			return System.currentTimeMillis() - delai;
		}
		return 0;
	}

	public long getMaxEntries() {
		// The default "0" means no entry limit.
		return StringUtils.parseInteger(System.getProperty(PROP_ZIPPER_MAX_ENTRIES, "0"));
	}

	public void registerFiles() {

	}
}
