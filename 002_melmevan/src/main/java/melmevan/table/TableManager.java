/*
 * Static helpers that build, receive and reshape Table objects. receveTable turns a list of
 * ByteArray messages into a TableDistante: the first element gives the line count, the column
 * count and a header flag, an optional second element carries the header names, which parseStr
 * reads, and the remaining elements are the rows. readTable loads a CSV file through the
 * FileManager singleton. The create, copy and remove helpers build fresh TableLocal instances,
 * except that a removal that matches no column returns its argument, so callers must use the
 * returned table.
 */
package melmevan.table;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Gestionnaire de table.
 * 
 */

public class TableManager {

	/**
	 * Constructeur par defaut.
	 */
	public TableManager() {
	}

	/**
	 * The file is read before the header mode is set to TITRE_DOC, and ExceptionMelmevan is passed
	 * on to the caller rather than caught.
	 */
	public static CSVFile<Object> readTable(String csvFileName)
			throws ExceptionMelmevan {
		Accesseur file = FileManager.getInstance().createFileAccesseur(
				csvFileName);
		CSVFile<Object> csv = FileManager.getInstance().createCSVFile(file);
		csv.readFile();
		csv.setEntete(ICSVFile.Entete.TITRE_DOC);
		return csv;
	}

	/**
	 * Same as the two-argument form with a null element class.
	 */
	public static <T> TableDistante<T> receveTable(List<ByteArray> lst) {
		return receveTable(lst, null);
	}

	private static int offsetList(List<ByteArray> lst) {
		return 0;
	}

	/**
	 * Le premier element decrit la liste (separateur '|') : nombre de lignes,
	 * nombre de colonnes et presence d'une ligne d'entete.
	 */
	public static <T> TableDistante<T> receveTable(List<ByteArray> lst,
			Class<? extends T> clazz) {
		TableDistante<T> tables = new TableDistante<T>(clazz);
		try {
			if (lst != null && lst.size() > 0) {
				int offset = offsetList(lst);
				ByteArray byteArray = lst.get(0 + offset);
				// Without the LISTE marker the first element is not a table descriptor, and the
				// empty table built above is returned.
				if (!byteArray.startWith(ByteArray.LISTE)) {
					return tables;
				}
				// The descriptor is split on '|' (byte 124). Fields 1 to 3 are optional and
				// default to 0, 0 and false. Example: fields [marker, "3", "2", "true"] give ligne
				// 3, colonne 2 and a header line.
				ByteArray[] b = byteArray.split((byte) 124);
				int l = b.length;
				int ligne = (l <= 1) ? 0 : Integer.parseInt(b[1]
						.convertToString());
				int colonne = (l <= 2) ? 0 : Integer.parseInt(b[2]
						.convertToString());
				boolean b3 = (l <= 3) ? false : StringUtils.parseBoolean(b[3]
						.convertToString());
				int start = 1;
				String[] entete = null;
				// Once the header flag is set and a second element exists, rows start at index 2.
				// The header is parsed only when that element starts with LIGNE; otherwise entete
				// stays null.
				if (b3 && lst.size() > 1) {
					start = 2 + offset;
					ByteArray b2 = lst.get(1 + offset);
					if (b2.startWith(ByteArray.LIGNE))
						entete = parseStr(b2);
				}
				// Rows are ligne elements taken from start and clipped to the list size. With
				// ligne 3, start 2 and five elements, that is elements 2 to 4; a shorter list
				// yields fewer rows.
				tables = new TableDistante<T>(lst.subList(start,
						Math.min(ligne + start, lst.size())), ligne, colonne,
						entete, clazz);
			}
		} catch (Exception e) {
			// A failure such as a non-numeric count is only printed, and the empty table is
			// returned unless the constructor above had already completed.
			e.printStackTrace();
		}
		return tables;
	}

	public static String[] parseStr(ByteArray ba) {
		// The LIGNE marker length is passed to getByteArray, and the result is split on '|' into
		// one string per column.
		ByteArray[] b = ba.getByteArray(ByteArray.LIGNE.length()).split(
				(byte) 124);
		String[] str = new String[b.length];
		for (int i = 0; i < b.length; i++) {
			str[i] = b[i].convertToString();
		}
		return str;
	}

	public static <T> Table<T> createTableVide() {
		return new TableLocal<T>(0);
	}

	/**
	 * Builds a one-column table with a single line holding value.
	 */
	public static <T> Table<T> createTable(String value) {
		TableLocal<T> local = new TableLocal<T>(1);
		local.createLine().setValueString(0, value);
		return local;
	}

	/**
	 * Adds one line per non-null value; a null list gives an empty one-column table.
	 */
	public static <T> Table<T> createTable(List<String> list) {
		TableLocal<T> local = new TableLocal<T>(1);
		if (list != null) {
			for (String value : list) {
				if (value != null) {
					local.createLine().setValueString(0, value);
				}
			}
		} else {
			return local;
		}
		return local;
	}

	/**
	 * Copies the listed rows in the given order under the same header. A repeated index copies its
	 * row twice, and no indices give a header-only table.
	 */
	public static <T> Table<T> copyTable(Table<?> tb, int... indices) {
		String[] entete = tb.entete();
		TableLocal<T> local = new TableLocal<T>(entete);
		if (indices.length > 0) {
			for (int indice : indices) {
				local.createLine(tb.getLigneStr(indice));
			}
		} else {
			return local;
		}
		return local;
	}

	/**
	 * Copie les colonnes de tb dont l'entete (sans prefixe "xxx:") existe dans
	 * newEntete.
	 */
	public static <T> Table<T> copyCols(Table<?> tb, String[] newEntete) {
		Table<T> tbCopy = new TableLocal<T>(newEntete);
		// Lines are created first so that setValueString below has a target row for every source
		// row.
		for (int l = 0; l < tb.size(); l++)
			tbCopy.createLine();

		for (int i = 0; i < (tb.getEntetes()).length; i++) {
			String entete = tb.getEntete(i);
			// A prefix up to the first ':' is dropped before matching, so "abc:NOM" matches the
			// new header "NOM". If two source columns map to one target, the later one wins.
			int idx = entete.indexOf(":");
			if (idx >= 0) {
				entete = entete.substring(idx + 1);
			}
			int j = tbCopy.indexOfEntete(entete);
			if (j >= 0) {
				for (int l = 0; l < tb.size(); l++)
					tbCopy.setValueString(l, j, tb.getValueString(l, i));
			}
		}
		return tbCopy;
	}

	public static <T> Table<T> removeCol(Table<T> tb, String col) {
		int indexCol = tb.indexOfEntete(col);
		if (indexCol >= 0)
			tb = removeCol(tb, indexCol);
		return tb;
	}

	/**
	 * Each name is looked up again in the table returned by the previous removal, so column shifts
	 * after a removal are taken into account.
	 */
	public static <T> Table<T> removeCols(Table<T> tb, String... cols) {
		for (String col : cols) {
			int indexCol = tb.indexOfEntete(col);
			if (indexCol >= 0)
				tb = removeCol(tb, indexCol);
		}
		return tb;
	}

	/**
	 * Requires indice1 to be between 0 and the last column. Example: headers A, B, C with indice1
	 * 1 become A, C. Every line is expected to be as wide as the header.
	 */
	public static <T> Table<T> removeCol(Table<T> tb, int indice1) {
		String[] entetes = tb.getEntetes();
		String[] entetes2 = new String[entetes.length - 1];
		for (int i = 0; i < entetes2.length; i++)
			entetes2[i] = tb.getEntete(i < indice1 ? i : i + 1);
		Table<T> tb2 = new TableLocal<T>(entetes2);
		// When the last column is removed, truncating each line with copyOf is enough; otherwise
		// later cells shift left by one.
		if (indice1 == entetes.length - 1) {
			for (ILigne<?> l : tb.getLignes()) {
				String[] ligne2 = Arrays.copyOf(l.getLigne(), entetes.length - 1);
				tb2.createLine(ligne2);
			}
		} else {
			for (ILigne<?> l : tb.getLignes()) {
				String[] ligne = l.getLigne();
				String[] ligne2 = new String[ligne.length - 1];
				for (int i = 0; i < entetes2.length; i++)
					ligne2[i] = ligne[i < indice1 ? i : i + 1];
				tb2.createLine(ligne2);
			}
		}
		return tb2;
	}

}
