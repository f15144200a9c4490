package melmevan.exception;

import melmevan.core.Console;
import melmevan.filemanager.annotation.ErrorCategory;
import melmevan.filemanager.log.info.LogInfo;

/**
 * Exception de base du programme. Son code porte la categorie de la classe (@ErrorCategory) dans les 16 bits hauts
 * et le numero n de l'erreur dans les 16 bits bas : (categorie << 16) | n, tel que LogInfo le decoupe
 * (getCodeHigh/getCodeLow).
 */
public class ExceptionMelmevan extends Exception {

	private static final long serialVersionUID = -6311563431565414361L;

	private final int n;

	protected LogInfo.TypeError typeError = LogInfo.TypeError.INTERNE;

	public ExceptionMelmevan(String message, Throwable cause, int n) {
		super(message, cause);
		this.n = n;
	}

	/**
	 * @return la categorie (@ErrorCategory) de la classe, 0 sans annotation
	 */
	public static int extractHighCode(Class<? extends ExceptionMelmevan> clazz) {
		ErrorCategory ec = clazz.getAnnotation(ErrorCategory.class);
		return ec == null ? 0 : ec.value();
	}

	public int getCode() {
		return (extractHighCode(getClass()) << 16) | (n & 0xFFFF);
	}

	/**
	 * Enregistrement de log de l'erreur : code, message, type et emplacement (premiere ligne de la pile).
	 */
	public LogInfo createLogInfo() {
		StackTraceElement[] st = getStackTrace();
		String emplacement = st.length > 0 ? st[0].toString() : "";
		LogInfo li = new LogInfo(null, getCode(), getMessage(), LogInfo.Nature.ERROR, typeError, emplacement);
		li.setCause(this);
		return li;
	}

	/**
	 * Exception volontairement ignoree : seulement tracee en console.
	 */
	public static void ignore(Throwable e, String where) {
		Console.printException("ignore " + where + " : " + e);
	}

	/**
	 * Exception dont le traitement reste a ecrire : la pile est affichee.
	 */
	public static void TODO(Throwable e) {
		e.printStackTrace();
	}
}
