package melmevan.communication.priorite;

import melmevan.exception.ExceptionMelmevan;

/**
 * Traitement d'une requête par le thread du service, et son arrêt en cas de délai dépassé.
 *
 * @param <T> la requête
 * @param <U> la réponse
 */
public interface IPriorityCallBack<T, U> {

	U internalGet(T in) throws ExceptionMelmevan;

	void internalStop() throws ExceptionMelmevan;
}
