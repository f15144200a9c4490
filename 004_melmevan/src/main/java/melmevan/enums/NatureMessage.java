package melmevan.enums;

/**
 * Nature d'un message affiché ; les noms sont lus tels quels dans les données.
 */
public enum NatureMessage {
	info, erreur
}
