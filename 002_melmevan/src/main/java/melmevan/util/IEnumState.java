package melmevan.util;

/**
 * Enumeration portant un libelle d'etat (message d'erreur).
 */
public interface IEnumState {
	String getState();
}
