package melmevan.STSFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.DumpFncParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Services de la bibliothèque STS pour un motif d'appel : l'assistance (les actes et leurs tarifs)
 * et la tarification des actes de la zone d'entrée.
 */
public class STSServices {

	private final String motifAppel;

	private final STSCaller fnc;

	private final boolean bDumpFnc;

	public STSServices(String motifAppel, STSCaller fncImpl, boolean dumpFnc) {
		this.motifAppel = motifAppel;
		fnc = fncImpl;
		bDumpFnc = dumpFnc;
	}

	private int execCall(String function, String... args) throws ExceptionMelmevan {
		String[] params = new String[args.length + 2];
		params[0] = function;
		params[1] = motifAppel;
		System.arraycopy(args, 0, params, 2, args.length);
		List<DumpFncParam> dump = null;
		if (bDumpFnc) {
			dump = new ArrayList<DumpFncParam>();
			dump.add(new DumpFncParam("MotifAppel", motifAppel));
			for (String a : args) {
				dump.add(new DumpFncParam("PorteeAppel", a));
			}
		}
		return fnc.STS_Call(params, dump);
	}

	/**
	 * @param porteeAppel "0" : toute la table des actes, sinon les actes de la zone d'entrée
	 */
	public int assistance(String porteeAppel) throws ExceptionMelmevan {
		return execCall("STS_Assistance", porteeAppel);
	}

	public int tarification() throws ExceptionMelmevan {
		return execCall("STS_Tarification");
	}
}
