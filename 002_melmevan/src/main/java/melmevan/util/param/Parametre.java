package melmevan.util.param;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paramètre nommé d'une requête : le nom est celui de la constante d'énumération, la valeur est
 * envoyée telle quelle. Une requête s'écrit "commande^Nom=Valeur^Nom=Valeur...".
 */
public class Parametre {

	public static final char SEPARATEUR = '^';
	public static final char AFFECTATION = '=';

	/**
	 * Paramètre propre à chaque constante : getParametre().paramValue() rend la dernière valeur
	 * donnée à la constante.
	 */
	private static final Map<IEnumParametre, Parametre> PARAMETRES = new ConcurrentHashMap<>();

	private final String name;
	private String value;

	public Parametre(String name) {
		this.name = name;
	}

	static Parametre of(IEnumParametre e) {
		return PARAMETRES.computeIfAbsent(e, k -> new Parametre(k.name()));
	}

	public Parametre setValue(String value) {
		this.value = value;
		return this;
	}

	public String paramName() {
		return name;
	}

	public String paramValue() {
		return value;
	}

	/**
	 * Ajoute à la commande les paramètres dans l'ordre donné ; un paramètre null ou sans valeur
	 * n'est pas envoyé, une valeur vide l'est.
	 */
	public static String buildRequete(String cmd, Parametre... p) {
		StringBuilder sb = new StringBuilder(cmd);
		if (p != null) {
			for (Parametre param : p) {
				if (param != null && param.value != null) {
					sb.append(SEPARATEUR).append(param.name).append(AFFECTATION).append(param.value);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return name + AFFECTATION + value;
	}
}
