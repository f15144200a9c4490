package melmevan.exception;

/**
 * Code retour Galss (0x0001-0x8FFF) d'une commande SSV.
 */
public class SSVGalssException extends ExceptionSSV {

	private static final long serialVersionUID = 1L;

	public SSVGalssException(String cmd, int code) {
		super(cmd + " : " + libelle(code), null, code);
	}
}
