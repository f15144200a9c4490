package melmevan.lecteur.serveur.configuration;

/**
 * Configuration du module lecteur : les ressources de la configuration par défaut (le
 * /config/modSSV.ini du class path que Config copie) se chargent par cette classe.
 */
public class ConfigUI {
}
