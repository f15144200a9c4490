package melmevan.exception;

import melmevan.exception.code.CodeErreur;
import melmevan.filemanager.annotation.ErrorCategory;
import melmevan.filemanager.log.info.LogInfo;

/**
 * Erreur de la librairie des cartes (SSV/Galss). Categorie 0 : le code de l'exception est le code SSV lui-meme
 * (0x0001-0x8FFF Galss, 0x9000-0xFFFF librairie), tel que le comparent les appelants.
 */
@ErrorCategory(0)
public class ExceptionSSV extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public ExceptionSSV(String message, Throwable cause, int code) {
		super(message, cause, code);
		typeError = LogInfo.TypeError.SSV;
	}

	/**
	 * Libelle du code SSV tire des fichiers ./message (CodeErreur), suivi du code en hexadecimal.
	 */
	protected static String libelle(int code) {
		String hex = "(0x" + Integer.toHexString(code) + ")";
		try {
			return CodeErreur.getInstance().getMessageSSV(code).trim() + " " + hex;
		} catch (ExceptionMelmevan e) {
			return "Erreur SSV " + hex;
		}
	}
}
