package melmevan.filemanager;

/**
 * Fichier dont le contenu est lié à des objets.
 */
public interface AbstractFile {

	/**
	 * Conduite à tenir sur une erreur de binding : la lever tout de suite, ou l'enregistrer pour la
	 * lire ensuite par getBindingException.
	 */
	enum ErrorBindingStrategy {
		EXCEPTION, REGISTER
	}

	/**
	 * @return la stratégie en cas d'erreur de binding
	 */
	ErrorBindingStrategy getStrategy();
}
