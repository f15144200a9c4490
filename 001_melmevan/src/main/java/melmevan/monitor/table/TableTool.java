package melmevan.monitor.table;

import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.util.ByteArray;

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
}
