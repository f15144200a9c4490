/*
 * Builds a table of error and warning records from the .log files of a folder, one row per record,
 * with the file name in the first column. extract resolves the folder, lists the files with
 * logFiles, reads each one with readLines and splits each line with parse. It keeps only lines
 * whose second field resolves through nature to an error or warning nature. Lines that do not
 * parse, or that name no known nature, are skipped.
 */
package melmevan.monitor.batch.anomalie;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.monitor.batch.info.IExtractInfo;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Anomalies des logs : les enregistrements d'erreur et d'avertissement (LogInfo.writeMessage :
 * date|NATURE|TYPE|code|libelle|emplacement) des fichiers .log d'un dossier, le dossier donne ou la
 * propriete "folder" ("log" par defaut).
 */
public class ExtractLogAnomalie implements IExtractBatchInfo {

	public static final String[] ENTETE = { "Fichier", "Date", "Nature", "Type", "Code", "Libelle", "Emplacement" };

	private Properties properties = new Properties();

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getIDMessageResultat() {
		return IExtractInfo.getIDMessage(properties);
	}

	@Override
	public Table<?> extract(String folder) throws ExceptionMelmevan {
		if (folder == null) {
			// A null folder falls back to the "folder" property, and then to "log".
			folder = properties.getProperty("folder", "log");
		}
		TableLocal<Object> tb = new TableLocal<Object>(ENTETE);
		for (File f : logFiles(folder)) {
			for (String line : readLines(f)) {
				String[] r = parse(line);
				LogInfo.Nature nature = r == null ? null : nature(r[1]);
				if (nature != null && (nature.isError() || nature.isWarning())) {
					ILigne<Object> l = tb.createLine();
					l.setValueString(0, f.getName());
					// The six parsed fields fill columns 1 to 6, after the file name in column 0.
					for (int i = 0; i < r.length; i++) {
						l.setValueString(i + 1, r[i]);
					}
				}
			}
		}
		return tb;
	}

	/**
	 * Les fichiers .log du dossier, par nom ; ReadException quand le dossier n'existe pas.
	 */
	public static File[] logFiles(String folder) throws ReadException {
		// listFiles returns null when the path is not a readable directory, and that null becomes
		// the ReadException below.
		File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".log"));
		if (files == null) {
			throw new ReadException("Dossier de log absent : " + folder, null, TypeFile.AUTRE);
		}
		// Files in one folder are sorted by path, so rows follow file name order.
		Arrays.sort(files);
		return files;
	}

	public static List<String> readLines(File f) throws ReadException {
		try {
			return Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new ReadException("Lecture du log " + f, e, TypeFile.AUTRE);
		}
	}

	/**
	 * Les six champs d'une ligne de log (le libelle peut contenir '|'), null pour une autre ligne.
	 */
	public static String[] parse(String line) {
		// The limit of 5 keeps everything after the fourth '|' together. The last '|' in that
		// remainder then splits label from location, so "d|N|T|c|a|b|loc" gives label "a|b" and
		// location "loc".
		String[] r = line.split("\\|", 5);
		if (r.length < 5) {
			return null;
		}
		int i = r[4].lastIndexOf('|');
		if (i < 0) {
			return null;
		}
		return new String[] { r[0], r[1], r[2], r[3], r[4].substring(0, i), r[4].substring(i + 1) };
	}

	public static LogInfo.Nature nature(String name) {
		try {
			return LogInfo.Nature.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
