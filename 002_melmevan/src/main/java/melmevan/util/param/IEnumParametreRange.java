package melmevan.util.param;

/**
 * Paramètres d'une liste paginée : une constante de comptage, une de décalage et une de limite.
 */
public interface IEnumParametreRange extends IEnumParametre {

	boolean isCount();

	boolean isOffset();

	boolean isLimit();
}
