package melmevan.util.param;

/**
 * Implémentée par les énumérations de paramètres : le nom de chaque constante est le nom du
 * paramètre envoyé, l'ordre de déclaration est l'ordre d'envoi d'une RequeteParametree.
 */
public interface IEnumParametre {

	int ordinal();

	String name();

	default Parametre getParametre() {
		return Parametre.of(this);
	}

	default Parametre[] listeParametres() {
		Object[] constantes = ((Enum<?>) this).getDeclaringClass().getEnumConstants();
		Parametre[] lst = new Parametre[constantes.length];
		for (int i = 0; i < constantes.length; i++) {
			lst[i] = ((IEnumParametre) constantes[i]).getParametre();
		}
		return lst;
	}

	default Parametre setParamValue(String value) {
		return getParametre().setValue(value);
	}
}
