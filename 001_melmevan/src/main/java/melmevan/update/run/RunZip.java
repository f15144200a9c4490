/*
 * Extracts the archive named by the operation's cname in the update folder into the target
 * directory, then runs the operation's command through RunOperation. The reply gets the number of
 * entries the Zipper listed, e.g. "maj.zip : 12 entrees extraites dans cible". An extraction error
 * throws before the command runs.
 */
package melmevan.update.run;

import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.file.Zipper;
import melmevan.update.core.UpdateIni;
import melmevan.update.exception.OperationException;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Archive de la mise a jour extraite dans le dossier cible, puis commande de l'operation.
 */
public class RunZip extends RunOperation {

	private final String updateFolder;
	private final String target;

	public RunZip(String updateFolder, String target) {
		this.updateFolder = updateFolder;
		this.target = target;
	}

	@Override
	protected void runOperation(UpdateIni.Operation op, List<ByteArray> lstSend) throws ExceptionMelmevan {
		List<String> entries = new ArrayList<String>();
		// The target is created first so the extraction has a destination.
		new File(target).mkdirs();
		try {
			new Zipper().extractArchive(entries, target, new File(updateFolder, op.getCname()).getPath());
		} catch (IOException e) {
			throw new OperationException(op + " : extraction de " + op.getCname(), e, 0);
		}
		if (lstSend != null)
			lstSend.add(new ByteArray(op.getCname() + " : " + entries.size() + " entrees extraites dans " + target));
		super.runOperation(op, lstSend);
	}
}
