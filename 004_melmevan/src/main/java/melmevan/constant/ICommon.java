package melmevan.constant;

/**
 * Constantes communes à tous les programmes ; les interfaces de constantes qui en héritent les
 * partagent.
 */
public interface ICommon {
}
