package melmevan.update.run;

import melmevan.communication.priorite.PrioriteExecutorService.Priority;
import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.table.TableTool;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.update.communication.UpdaterListManager;
import melmevan.update.core.UpdateIni;
import melmevan.util.ByteArray;

import java.io.File;
import java.util.List;

/**
 * Fonction du serveur de donnees (cmd), appelee avec la table csv de l'operation (vide sans
 * fichier) ; la table rendue va dans la reponse.
 */
public class RunFunction extends RunOperation {

	private final String updateFolder;

	public RunFunction(String updateFolder) {
		this.updateFolder = updateFolder;
	}

	@Override
	protected void runOperation(UpdateIni.Operation op, List<ByteArray> lstSend) throws ExceptionMelmevan {
		Table<?> tb = op.getCname().isEmpty() ? new TableLocal<Object>(0) : RunCsv.readTable(new File(updateFolder, op.getCname()));
		Table<?> res = UpdaterListManager.getInstance().getFonction(Priority.HIGH, op.getCmd(), tb);
		if (lstSend != null && res != null)
			lstSend.add(TableTool.compact(res));
	}
}
