/*
 * Describes one field of a command's first segment by its name and a masked flag.
 * CommunCompute.writeLog matches descriptors to fields by position in the array from
 * getFieldSegments, and replaces each field whose descriptor is masked with **** in the dump.
 * LogString keeps its own masking through maskAppend.
 */
package melmevan.communication.protocole;

/**
 * Description d'un champ du premier segment d'une commande (<code>COMMANDE|arg1|arg2…</code>).
 * Un champ masqué (code PIN, code d'arrêt) n'est pas écrit en clair dans les logs.
 */
public class FieldSegment {
	public static final FieldSegment COMMAND = new FieldSegment("COMMAND", false);
	/**
	 * QUITCODE and CODEPIN are the only constants built with masque true. Masking follows
	 * position, so a masked descriptor at index 2 hides field 2 whatever it holds.
	 */
	public static final FieldSegment QUITCODE = new FieldSegment("QUITCODE", true);
	public static final FieldSegment PROPERTY = new FieldSegment("PROPERTY", false);
	public static final FieldSegment LECTEUR = new FieldSegment("LECTEUR", false);
	public static final FieldSegment DATE = new FieldSegment("DATE", false);
	public static final FieldSegment CODEPIN = new FieldSegment("CODEPIN", true);
	public static final FieldSegment TYPEFACT = new FieldSegment("TYPEFACT", false);
	public static final FieldSegment MODESECU = new FieldSegment("MODESECU", false);
	public static final FieldSegment SITPS2 = new FieldSegment("SITPS2", false);
	public static final FieldSegment SITPS8 = new FieldSegment("SITPS8", false);
	public static final FieldSegment SITPS9 = new FieldSegment("SITPS9", false);
	public static final FieldSegment RANG_LOT = new FieldSegment("RANG_LOT", false);
	public static final FieldSegment DRE_NON_SECURISE = new FieldSegment("DRE_NON_SECURISE", false);
	public static final FieldSegment ASSERTION_SERVICE = new FieldSegment("ASSERTION_SERVICE", false);
	public static final FieldSegment ASSERTION_ACTION = new FieldSegment("ASSERTION_ACTION", false);
	public static final FieldSegment MOTIFAPPEL = new FieldSegment("MOTIFAPPEL", false);
	public static final FieldSegment PORTEEAPPEL = new FieldSegment("PORTEEAPPEL", false);
	public static final FieldSegment TABLESTS = new FieldSegment("TABLESTS", false);

	private final String name;
	/**
	 * Read by isMasque; true means the field's value is written as **** in dumps.
	 */
	private final boolean masque;

	public FieldSegment(String name, boolean masque) {
		this.name = name;
		this.masque = masque;
	}

	public String getName() {
		return name;
	}

	public boolean isMasque() {
		return masque;
	}

	@Override
	public String toString() {
		// A descriptor prints as its name, for example CODEPIN.
		return name;
	}
}
