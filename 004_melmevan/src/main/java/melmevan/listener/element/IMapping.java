package melmevan.listener.element;

/**
 * Valeur résolue depuis une liste à partir de sa clé.
 */
public interface IMapping {

	void mapping();
}
