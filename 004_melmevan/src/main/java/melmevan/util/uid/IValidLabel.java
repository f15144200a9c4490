package melmevan.util.uid;

/**
 * Porte le texte d'un libellé de validation.
 */
public interface IValidLabel {

	String getLabeltxt();
}
