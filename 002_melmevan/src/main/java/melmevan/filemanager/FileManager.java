package melmevan.filemanager;

import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.binary.BinaryFile;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Fabrique des fichiers du programme et registre de ses dossiers nommés.
 */
public class FileManager {

	private static final FileManager INSTANCE = new FileManager();

	/** Dossier du programme, le dossier courant par défaut. */
	private final Directory programLocation = new Directory(".");
	private final Map<String, Directory> directories = new HashMap<String, Directory>();

	private FileManager() {
	}

	public static FileManager getInstance() {
		return INSTANCE;
	}

	public Directory getProgramLocation() {
		return programLocation;
	}

	/**
	 * @return le dossier enregistré sous ce nom, créé au premier appel avec le nom pour chemin
	 */
	public synchronized Directory getDirectory(String name) {
		return directories.computeIfAbsent(name, Directory::new);
	}

	/**
	 * @return l'accès au fichier path, relatif au dossier du programme
	 */
	public Accesseur createFileAccesseur(String path) {
		return new FileAccesseur(programLocation, path);
	}

	public <T> IniFile<T> createIniFile(Accesseur accesseur, Class<T> clazz) {
		return new IniFile<T>(accesseur, clazz);
	}

	public <T> CSVFile<T> createCSVFile(Accesseur accesseur) {
		return new CSVFile<T>(accesseur);
	}

	public <T> CSVFile<T> createCSVFile(Accesseur accesseur, Class<? extends T> clazz) {
		return new CSVFile<T>(accesseur, clazz);
	}

	public BinaryFile createBinaryFile(Accesseur accesseur) {
		return new BinaryFile(accesseur);
	}

	/** @return le log principal */
	public LogFile getLogFile() {
		return LogManager.getInstance().getLogFile();
	}
}
