package melmevan.structure;

/**
 * Options communes d'une extrémité de communication (section client ou serveur).
 */
public interface OptionComm {

	/** Nom de la section. */
	String getName();

	/** Délai d'attente d'une trame en ms (0 : sans limite). */
	int getTimeOut();

	/** Acquittement (ACK/NACK) de chaque trame de données. */
	boolean isUseack();

	/** Nombre de NACK admis pour une même trame. */
	int getMaxnack();

	/** Délai d'attente d'une réponse en ms, le temps du traitement distant (0 : sans limite). */
	int getComputetimeOut();
}
