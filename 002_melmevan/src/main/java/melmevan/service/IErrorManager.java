package melmevan.service;

import melmevan.error.binding.ErrorParameter;
import melmevan.exception.ExceptionMelmevan;

/**
 * Script d'erreur : message et code propres a un identifiant d'erreur ("contexte.CONSTANTE").
 */
public interface IErrorManager {

	/**
	 * @return l'entree du script pour errorID (code -1 s'il n'en fixe pas), null si le script n'en a pas
	 */
	ErrorParameter getError(String errorID) throws ExceptionMelmevan;
}
