package melmevan.SSVFunction;

import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogManager;
import melmevan.util.DumpFncWriter;

/**
 * Ecrit le dump d'un appel SSV dans le log des opérations.
 */
public class SSVDumpFncWriter extends DumpFncWriter {

	public SSVDumpFncWriter(SSVDump fnc) {
		super(fnc, LogManager.getInstance().getLogFile(ILogID.operation).createLogDump(fnc.getFncName()));
	}
}
