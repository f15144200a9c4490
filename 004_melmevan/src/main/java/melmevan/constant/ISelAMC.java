package melmevan.constant;

import melmevan.util.ByteArray;

/**
 * Sélection de l'organisme complémentaire (RECHAMC).
 */
public interface ISelAMC {

	/**
	 * Préfixe des enregistrements de résultat joints à la réponse.
	 */
	ByteArray RECHAMC_INFORESULTAT = new ByteArray("INFORESULTAT|");
}
