/*
 * Loads a CSV file whose first line holds the column titles into a table. It hands that table, at
 * high priority, to the data server's copy function built from the operation's command and folder.
 * readTable has package access so that RunFunction reads its files the same way.
 */
package melmevan.update.run;

import melmevan.communication.priorite.PrioriteExecutorService.Priority;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.monitor.table.CopyTable;
import melmevan.table.Table;
import melmevan.table.TableCVS;
import melmevan.update.communication.UpdaterListManager;
import melmevan.update.core.UpdateIni;
import melmevan.util.ByteArray;

import java.io.File;
import java.util.List;

/**
 * Tables csv (entete en premiere ligne) copiees par le serveur de donnees dans la table folder,
 * selon la configuration cmd.
 */
public class RunCsv extends RunOperation {

	@Override
	protected void runOperation(UpdateIni.Operation op, List<ByteArray> lstSend) throws ExceptionMelmevan {
		Table<?> tb = readTable(op.getSource());
		// The copy call's result is not used; the reply line reports the row count read from the
		// file, e.g. "data.csv : 120 lignes copiees dans T".
		UpdaterListManager.getInstance().getFonction(Priority.HIGH,
				CopyTable.functionCopy_Cmd(op.getCmd(), op.getFolder(), "", "U"), tb);
		if (lstSend != null)
			lstSend.add(new ByteArray(op.getCname() + " : " + tb.size() + " lignes copiees dans " + op.getFolder()));
	}

	static Table<Object> readTable(File f) throws ExceptionMelmevan {
		CSVFile<Object> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()));
		// The header mode has to be set before readFile so that the first line becomes column
		// titles rather than a data row.
		csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
		csv.readFile();
		return new TableCVS<Object>(csv);
	}
}
