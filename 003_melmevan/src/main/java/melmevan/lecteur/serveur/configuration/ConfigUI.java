package melmevan.lecteur.serveur.configuration;

/**
 * Configuration du serveur lecteur livrée avec le programme : Config en tire le modSSV.ini par
 * défaut, ressource /config/modSSV.ini du class path (copie de run/config/modSSV.ini).
 */
public class ConfigUI {
}
