package melmevan.error.binding;

import melmevan.tlsi.constante.ErrorReplaceTlsi;

/**
 * Une erreur identifiee : son libelle (du script d'erreur ou de l'enumeration) et son code (-1 tant qu'il n'est
 * pas connu). Les variables %{...} du libelle sont remplacees a la lecture du message.
 */
public class ErrorParameter {

	private final String errorID;
	private String message;
	private int code;
	private ErrorReplaceTlsi replace;

	public ErrorParameter(String errorID, String message, int code) {
		this.errorID = errorID;
		this.message = message == null ? "" : message;
		this.code = code;
	}

	public String getErrorID() {
		return errorID;
	}

	public void setReplace(ErrorReplaceTlsi replace) {
		this.replace = replace;
	}

	/**
	 * Complete l'erreur : msg s'ajoute au libelle, code est pris si l'erreur n'en a pas.
	 */
	public void replaceDefault(String msg, int code) {
		if (this.code < 0)
			this.code = code;
		if (msg != null && !msg.isEmpty())
			message = message.isEmpty() ? msg : message + " : " + msg;
	}

	public String getMessage() {
		return replace == null ? message : replace.replace(message);
	}

	public int getCode() {
		return code;
	}
}
