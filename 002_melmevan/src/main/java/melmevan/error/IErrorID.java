package melmevan.error;

/**
 * Porteur d'une erreur identifiee ("contexte.CONSTANTE", vide sans erreur).
 */
public interface IErrorID {

	String getErrorID();

	/**
	 * @return vrai si l'erreur est detectee sur le poste
	 */
	boolean isLocal();
}
