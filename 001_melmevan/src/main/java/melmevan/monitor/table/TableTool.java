package melmevan.monitor.table;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ReadException;
import melmevan.exception.WriteException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.annotation.BindingCSV;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.filemanager.csv.LineCSVFile;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.util.ByteArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Mise a plat d'une table pour un envoi (corps de mail, piece jointe).
 */
public class TableTool {

	/**
	 * Forme liste lue par TableManager.receveTable, une ligne de texte par element :
	 * "LISTE|&lt;lignes&gt;|&lt;colonnes&gt;|true", l'entete "LIGNE|..." puis une ligne "LIGNE|..." par
	 * ligne de la table.
	 */
	public static ByteArray compact(Table<?> table) {
		String[] entete = table.getEntetes();
		ByteArray ba = new ByteArray().append(ByteArray.LISTE).appendSeparator("|", String.valueOf(table.getLignes().size()),
				String.valueOf(entete.length), "true");
		ba.append("\n").append(ByteArray.LIGNE).appendSeparator("|", entete);
		for (ILigne<?> l : table.getLignes()) {
			ba.append("\n").append(ByteArray.LIGNE).appendSeparator("|", l.getLigne());
		}
		return ba.append("\n");
	}

	/**
	 * Texte CSV (separateur ';', comme CSVFile) : l'entete puis les lignes.
	 */
	public static ByteArray compactCSV(Table<?> table) {
		ByteArray ba = new ByteArray();
		appendCSV(ba, table.getEntetes());
		for (ILigne<?> l : table.getLignes()) {
			appendCSV(ba, l.getLigne());
		}
		return ba;
	}

	private static void appendCSV(ByteArray ba, String[] ligne) {
		for (int i = 0; i < ligne.length; i++) {
			if (i > 0)
				ba.append(";");
			String s = ligne[i] == null ? "" : ligne[i];
			if (s.indexOf(';') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || !s.trim().equals(s))
				s = "\"" + s.replace("\"", "\"\"") + "\"";
			ba.append(s);
		}
		ba.append("\r\n");
	}

	/**
	 * Le CSV local &lt;dir&gt;/&lt;name&gt;.csv (entete en premiere ligne) lie a clazz, vide quand le
	 * fichier n'existe pas ; avec ignore, une erreur de lecture laisse ce qui a ete lu.
	 */
	public static <T> CSVFile<T> readLocalCSV(Directory dir, String name, Class<T> clazz, boolean ignore) throws ExceptionMelmevan {
		FileAccesseur acc = new FileAccesseur(dir, name + ".csv");
		CSVFile<T> csv = FileManager.getInstance().createCSVFile(acc, clazz);
		csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
		if (acc.exist()) {
			try {
				csv.readFile();
			} catch (ReadException e) {
				if (!ignore)
					throw e;
			}
		}
		return csv;
	}

	/**
	 * Ajoute au CSV une ligne par objet (ses champs @BindingCSV), apres l'entete quand le fichier
	 * est vide, puis l'ecrit.
	 */
	public static <T> void writeLocalCSV(CSVFile<T> csv, Class<T> clazz, List<T> lst, String[] entete) throws ExceptionMelmevan {
		if (csv.getLignesCSV().isEmpty()) {
			LineCSVFile<T> l = csv.createLine();
			for (int i = 0; i < entete.length; i++)
				l.setValueString(i, entete[i]);
		}
		for (T obj : lst) {
			LineCSVFile<T> l = csv.createLine();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(BindingCSV.class) && !Modifier.isStatic(f.getModifiers())) {
						try {
							f.setAccessible(true);
							Object v = f.get(obj);
							l.setValueString(f.getAnnotation(BindingCSV.class).value(),
									v == null ? "" : v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
						} catch (IllegalAccessException e) {
							throw new WriteException("CSV " + csv.getAccesseur().getName() + " : " + f.getName(), e, TypeFile.CVS);
						}
					}
				}
			}
		}
		csv.writeFile();
	}
}
