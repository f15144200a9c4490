package melmevan.tlsi.constante;

import java.util.ArrayList;
import java.util.List;

/**
 * Variables d'un libelle d'erreur : %{message} (le complement) et %{erreur} (les messages de l'exception
 * d'origine et de ses causes).
 */
public class ErrorReplaceTlsi {

	private String message;
	private final List<String> erreurs = new ArrayList<String>();

	public ErrorReplaceTlsi(String message) {
		this.message = message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void addErrorMessage(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause())
			if (t.getMessage() != null && !erreurs.contains(t.getMessage()))
				erreurs.add(t.getMessage());
	}

	public String replace(String texte) {
		return texte.replace("%{message}", message == null ? "" : message).replace("%{erreur}", String.join(" / ", erreurs));
	}
}
