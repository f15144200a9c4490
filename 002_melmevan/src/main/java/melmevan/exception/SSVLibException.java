package melmevan.exception;

/**
 * Code retour de la librairie SSV (0x9000-0xFFFF) pour une commande et sa fonction.
 */
public class SSVLibException extends ExceptionSSV {

	private static final long serialVersionUID = 1L;

	public SSVLibException(String cmd, String function, int code) {
		super(cmd + " " + function + " : " + libelle(code), null, code);
	}
}
