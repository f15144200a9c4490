package melmevan.util.uid.completion;

import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.table.ILigne;
import melmevan.util.StringUtils;

/**
 * Argument d'une complétion : un paramètre de la requête, tiré du document, qui est aussi une
 * colonne des lignes rendues.
 */
public abstract class ArgCompletionAbstract {

	protected final String name;

	protected ArgCompletionAbstract(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Valeur de l'argument dans le document ; vide : pas de filtre.
	 */
	public abstract String getValue(IDocument doc) throws ExceptionMelmevan;

	/**
	 * La ligne est compatible quand l'argument est vide ou égal à sa colonne.
	 */
	public boolean test(IDocument doc, ILigne<?> ligne) throws ExceptionMelmevan {
		String v = getValue(doc);
		return StringUtils.isEmpty(v) || (ligne != null && v.equals(ligne.getValueString(name)));
	}
}
