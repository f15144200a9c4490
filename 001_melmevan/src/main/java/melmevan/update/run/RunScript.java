/*
 * Copies the operation's source file, when there is one, into the execution directory under its
 * own name, then runs the operation's command there through RunOperation. A failed copy throws
 * before the command runs.
 */
package melmevan.update.run;

import melmevan.exception.ExceptionMelmevan;
import melmevan.update.core.UpdateIni;
import melmevan.update.exception.OperationException;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Scripts sql : chaque script est copie dans le dossier d'execution (%sql%), ou sa commande est
 * executee.
 */
public class RunScript extends RunOperation {

	@Override
	protected void runOperation(UpdateIni.Operation op, List<ByteArray> lstSend) throws ExceptionMelmevan {
		if (op.getSource() != null) {
			try {
				File dest = new File(getExecDir(), op.getSource().getName());
				// Uses the absolute path so that a relative execDir such as "." still has a parent
				// directory to create.
				dest.getAbsoluteFile().getParentFile().mkdirs();
				FileTool.copyFile(op.getSource(), dest);
			} catch (IOException e) {
				throw new OperationException(op + " : copie de " + op.getCname(), e, 0);
			}
		}
		super.runOperation(op, lstSend);
	}
}
