/*
 * Reads each log file that ExtractLogAnomalie finds in the folder, line by line. It keeps only the
 * error records of type ADR and builds one table row per error code. A map from code to row means
 * a repeated code only raises its count and moves its last date. The properties only feed the
 * result identifier.
 */
package melmevan.monitor.batch.info.adr;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.monitor.batch.anomalie.ExtractLogAnomalie;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.monitor.batch.info.IExtractInfo;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Statistique des erreurs ADRi : les enregistrements d'erreur de type ADR des logs du dossier,
 * comptes par code : libelle, nombre, date de la premiere et de la derniere.
 */
public class ExtractLogAdrStatError implements IExtractBatchInfo {

	public static final String[] ENTETE = { "Code", "Libelle", "Nombre", "Premiere", "Derniere" };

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
		TableLocal<Object> tb = new TableLocal<Object>(ENTETE);
		// Row of each code already seen; the table rows are created in the order codes first
		// appear.
		Map<String, ILigne<Object>> parCode = new LinkedHashMap<String, ILigne<Object>>();
		for (File f : ExtractLogAnomalie.logFiles(folder)) {
			for (String line : ExtractLogAnomalie.readLines(f)) {
				// Fields used below: r[0] date, r[1] nature, r[2] error type, r[3] code, r[4]
				// label.
				String[] r = ExtractLogAnomalie.parse(line);
				LogInfo.Nature nature = r == null ? null : ExtractLogAnomalie.nature(r[1]);
				// Skips unparsed lines, unknown or non-error natures, and error types other than
				// ADR.
				if (nature == null || !nature.isError() || !LogInfo.TypeError.ADR.name().equals(r[2])) {
					continue;
				}
				ILigne<Object> l = parCode.get(r[3]);
				// First record of a code: its label and date become the row's label and first
				// date, and the count starts at "0" so the next step brings it to 1.
				if (l == null) {
					l = tb.createLine();
					parCode.put(r[3], l);
					l.setValueString(0, r[3]);
					l.setValueString(1, r[4]);
					l.setValueString(2, "0");
					l.setValueString(3, r[0]);
				}
				// The count is kept as text, so it is parsed and rewritten; a code's third record
				// turns "2" into "3". The last column is overwritten each time, so it ends with
				// the date of the last matching record in file-then-line order.
				l.setValueString(2, String.valueOf(Integer.parseInt(l.getValueString(2)) + 1));
				l.setValueString(4, r[0]);
			}
		}
		return tb;
	}
}
