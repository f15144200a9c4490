package melmevan.option;

/**
 * Constantes de session partagées par les options et la session du lecteur.
 */
public interface ISessionConstante {
}
