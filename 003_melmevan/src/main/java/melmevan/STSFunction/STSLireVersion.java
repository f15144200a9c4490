package melmevan.STSFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.DumpFncParam;

import java.util.ArrayList;

/**
 * Lecture des versions de la bibliothèque STS et de ses tables.
 */
public class STSLireVersion {

	private final STSCaller fnc;

	private final boolean bDumpFnc;

	public STSLireVersion(STSCaller fncImpl, boolean dumpFnc) {
		fnc = fncImpl;
		bDumpFnc = dumpFnc;
	}

	/**
	 * @return 0, ou le code de l'avertissement rendu avec les versions (getExceptionMelmevan)
	 */
	public int lireVersion() throws ExceptionMelmevan {
		return fnc.STS_Call(new String[] { "STS_LireVersion" }, bDumpFnc ? new ArrayList<DumpFncParam>() : null);
	}

	public ExceptionMelmevan getExceptionMelmevan() {
		return fnc.getExceptionMelmevan();
	}
}
