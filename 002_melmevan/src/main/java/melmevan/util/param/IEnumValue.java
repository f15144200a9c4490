package melmevan.util.param;

/**
 * Valeur d'une liste de choix : un libellé affiché et le code officiel envoyé.
 */
public interface IEnumValue {

	String label();

	String officiel();
}
