package melmevan.util;

/**
 * Parametre d'un appel de fonction native, ecrit "abbr=valeur" dans les dumps.
 */
public class DumpFncParam {
	private final String abbr;
	private final String argValue;

	public DumpFncParam(String abbr, String argValue) {
		this.abbr = abbr;
		this.argValue = argValue;
	}

	public String getAbbr() {
		return abbr;
	}

	public String getArgValue() {
		return argValue;
	}
}
