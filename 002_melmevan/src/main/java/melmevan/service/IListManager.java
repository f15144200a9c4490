package melmevan.service;

import melmevan.exception.ExceptionMelmevan;
import melmevan.table.Table;

/**
 * Fournisseur des listes (tables) demandees par une requete ("csv:Forcages"...) ou par un nom de liste.
 */
public interface IListManager {

	Table<?> getList(String request) throws ExceptionMelmevan;

	/**
	 * Liste gardee en cache selon la requete.
	 */
	Table<?> getDynamicCacheList(String request) throws ExceptionMelmevan;

	/**
	 * @return la liste chargee en tache de fond, null si elle ne l'est pas
	 */
	Table<?> getBackgroundList(String name) throws ExceptionMelmevan;

	/**
	 * Liste statique, chargee si besoin.
	 */
	Table<?> getStaticList(String name) throws ExceptionMelmevan;

	/**
	 * @return la liste statique deja chargee, null sinon
	 */
	Table<?> getStatic(String name);
}
