/*
 * Static factories pairing each SSV call parameter with the fixed label under which it appears in
 * a call dump.
 */
package melmevan.SSVFunction;

import melmevan.util.DumpFncParam;

/**
 * Paramètres des appels SSV tels qu'ils sont écrits dans les dumps.
 */
public class SSVDumpParams {

	/**
	 * Only static factories, no instances.
	 */
	private SSVDumpParams() {
	}

	public static DumpFncParam nomRessourcePS(String value) {
		return new DumpFncParam("RessPS", value);
	}

	public static DumpFncParam nomRessourceLecteur(String value) {
		return new DumpFncParam("RessLecteur", value);
	}

	/**
	 * Le code porteur n'est jamais écrit.
	 */
	public static DumpFncParam codePorteurPS(String value) {
		// The card holder code is masked. Null or empty gives "", and any other value gives "****"
		// whatever its length, so a dump shows only whether a code was passed.
		return new DumpFncParam("CodePorteur", value == null || value.isEmpty() ? "" : "****");
	}

	public static DumpFncParam dateConsultation(String value) {
		return new DumpFncParam("DateConsult", value);
	}

	public static DumpFncParam factureACreer(String value) {
		return new DumpFncParam("TypeFacture", value);
	}

	public static DumpFncParam modeSecu(String value) {
		return new DumpFncParam("ModeSecu", value);
	}

	public static DumpFncParam nologSituation(String value) {
		return new DumpFncParam("NoLogSituation", value);
	}

	public static DumpFncParam numCleFacturation(String value) {
		return new DumpFncParam("NumCleFact", value);
	}
}
