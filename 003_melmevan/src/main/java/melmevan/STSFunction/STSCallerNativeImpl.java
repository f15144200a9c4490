/*
 * Calls the STS library through STS_Call_Mem on the input and output memory zones given at
 * construction, which are the same zones the dump reads. STS_Call may first dump the parameters
 * and input zones, then makes the native call. It dumps the output and closes the dump even when
 * the call throws, and then maps the return code. A non-zero code throws SSVLibException when
 * output zone 0 is empty; otherwise the exception is kept as a warning for getExceptionMelmevan.
 */
package melmevan.STSFunction;

import melmevan.SSVFunction.LoadDLL;
import melmevan.SSVFunction.SSVDump;
import melmevan.SSVFunction.SSVDumpFncWriter;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.SSVFunctionUtil.ErrorUtils;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.SSVCatchException;
import melmevan.exception.SSVJNIException;
import melmevan.exception.SSVJNIRuntimeException;
import melmevan.exception.SSVLibException;
import melmevan.util.DumpFncParam;
import melmevan.util.DumpFncWriter;

import java.util.List;

/**
 * Appel de la bibliothèque STS par JNI, avec les zones mémoire des appels SSV. Un code non nul
 * rendu avec des données en zone 0 est un avertissement, gardé pour getExceptionMelmevan ; sans
 * données, c'est une erreur.
 */
public class STSCallerNativeImpl implements STSCaller {

	static {
		// Runs when the class is first used, so the library is loaded before any native method
		// here is called.
		LoadDLL.loadDLL();
		LoadDLL.scanClass(STSCallerNativeImpl.class);
	}

	public static native void STS_Call_InitLibraryPath(String filePath) throws SSVJNIException;

	public native int STS_Call_Mem(SSVMemoryZoneNativeImplE memEntree, SSVMemoryZoneNativeImplS memSortie, String[] fncParams)
			throws SSVJNIException;

	private final SSVMemoryZoneNativeImplE memZoneEntree;

	private final SSVMemoryZoneNativeImplS memZoneSortie;

	private ExceptionMelmevan exceptionMelmevan = null;

	public STSCallerNativeImpl(SSVMemoryZoneNativeImplE memEntree, SSVMemoryZoneNativeImplS memSortie) {
		memZoneEntree = memEntree;
		memZoneSortie = memSortie;
	}

	@Override
	public int STS_Call(String[] fncParams, List<DumpFncParam> dumpFncParam) throws ExceptionMelmevan {
		DumpFncWriter dumpFncW = null;
		if (dumpFncParam != null) {
			// true means in/out only: the dump lists the zones but an empty memory list.
			SSVDump fnc = new SSVDump(memZoneEntree, memZoneSortie, true);
			fnc.setFncName(fncParams[0]);
			fnc.add(dumpFncParam);
			dumpFncW = new SSVDumpFncWriter(fnc);
			dumpFncW.writeLogParam();
			dumpFncW.writeLogInput();
		}
		// Cleared first so that a warning from the previous call never outlives it.
		exceptionMelmevan = null;
		int code;
		try {
			// A sign-extended 16-bit code such as -4095 becomes 0xF001 before it is compared or
			// reported.
			code = ErrorUtils.getSSVCode(STS_Call_Mem(memZoneEntree, memZoneSortie, fncParams));
		} catch (SSVJNIException | SSVJNIRuntimeException e) {
			// JNI failures leave exceptionMelmevan null.
			throw new SSVCatchException("STSCaller - JNI Exception", e);
		} finally {
			if (dumpFncW != null) {
				dumpFncW.writeLogOutput();
				dumpFncW.close();
			}
		}
		Console.printSTS("Code retour STS: " + code);
		if (code != 0) {
			SSVLibException e = new SSVLibException("STS", fncParams[0], code);
			// Code 0xF001 with no zone 0 throws; with data in zone 0 the code is returned and the
			// exception is kept.
			if (memZoneSortie.getZone(0) == null) {
				throw e;
			}
			exceptionMelmevan = e;
		}
		return code;
	}

	@Override
	public ExceptionMelmevan getExceptionMelmevan() {
		return exceptionMelmevan;
	}
}
