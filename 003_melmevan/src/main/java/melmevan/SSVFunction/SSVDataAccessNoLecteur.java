/*
 * Runs SSV commands that need no card reader through an SSVCaller. Each public method names a
 * command key. That key's row in CSVFileSSVFunctions supplies the leading call parameters,
 * followed by the PS and reader resource names.
 */
package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.DumpFncParam;
import melmevan.util.StringUtils;

import java.util.ArrayList;

/**
 * Fonctions SSV qui n'utilisent pas le lecteur : fichier B2, traduction d'ARL. La zone d'entrée
 * porte les groupes à traiter.
 */
public class SSVDataAccessNoLecteur {

	private final String nomRessourcePS;

	private final String nomRessourceLecteur;

	private final SSVCaller fnc;

	private final boolean bDumpFnc;

	public SSVDataAccessNoLecteur(String nomRessPS, String nomRessLecteur, SSVCaller fncImpl, boolean dumpFnc) {
		nomRessourcePS = nomRessPS;
		nomRessourceLecteur = nomRessLecteur;
		fnc = fncImpl;
		bDumpFnc = dumpFnc;
	}

	private int execCall(String cmd) throws ExceptionMelmevan {
		// For example, FORMATFICHIER gives its key, its SSV function, nomRessourcePS and
		// nomRessourceLecteur, in that order. An unknown key throws SSVParameterException before
		// any call.
		String[] params = StringUtils.concat(new String[][] { CSVFileSSVFunctions.getInstance().getAllParamsSTR(cmd),
				{ nomRessourcePS, nomRessourceLecteur } });
		// With dumping on, the call gets a fresh list for parameter dumps and the flag true. The
		// return code is passed back either way.
		return bDumpFnc ? fnc.SSV_Call(params, new ArrayList<DumpFncParam>(), true) : fnc.SSV_Call(params);
	}

	public int formaterFichier() throws ExceptionMelmevan {
		return execCall("FORMATFICHIER");
	}

	public int traduireARL() throws ExceptionMelmevan {
		return execCall("TRADUIREARL");
	}
}
