package melmevan.SSVFunctionUtil;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.code.CodeErreur;

/**
 * Codes rendus par la bibliothèque SSV.
 */
public class ErrorUtils {

	private ErrorUtils() {
	}

	/**
	 * La bibliothèque rend un code sur 16 bits : une valeur négative est ce code étendu par son
	 * signe (0xF001 rendu -4095) et redevient 0xF001 ; les autres valeurs sont gardées.
	 */
	public static int getSSVCode(int rawCode) {
		return rawCode < 0 && rawCode >= Short.MIN_VALUE ? rawCode & 0xFFFF : rawCode;
	}

	/**
	 * @return "0xF001 : message", le message venant des tables de ./message
	 */
	public static String formatSSVError(int code) {
		String s = String.format("0x%04X", code);
		try {
			String message = CodeErreur.getInstance().getMessageSSV(code);
			return message == null ? s : s + " : " + message;
		} catch (ExceptionMelmevan e) {
			return s;
		}
	}
}
