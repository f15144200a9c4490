package melmevan.util.param;

import melmevan.exception.ParameterException;

import java.util.ArrayList;
import java.util.List;

/**
 * Requête sur une procédure dont les paramètres sont les constantes d'une énumération. Les valeurs
 * sont rangées par ordinal et seules les valeurs renseignées sont envoyées, dans l'ordre de
 * l'énumération.
 */
public class RequeteParametree {

	/**
	 * Un paramètre par constante, indexé par ordinal.
	 */
	protected Parametre[] parametres;
	/**
	 * 1 quand la valeur du paramètre de même indice est renseignée.
	 */
	protected int[] binSet;
	protected String cmdName;
	@SuppressWarnings("rawtypes")
	protected Class enumClazz;

	public RequeteParametree(Class<? extends Enum<? extends IEnumParametre>> clazz, String cmd) {
		this.enumClazz = clazz;
		this.cmdName = cmd;
		Enum<?>[] constantes = clazz.getEnumConstants();
		parametres = new Parametre[constantes.length];
		binSet = new int[constantes.length];
		for (int i = 0; i < constantes.length; i++) {
			parametres[i] = new Parametre(constantes[i].name());
		}
	}

	/**
	 * Renseigne un paramètre pas encore renseigné.
	 */
	public void add(IEnumParametre e, String value) throws ParameterException {
		check(e);
		if (binSet[e.ordinal()] == 1) {
			throw new ParameterException("Paramètre déjà renseigné : " + e.name() + " - " + cmdName, 0);
		}
		set(e, value);
	}

	/**
	 * Renseigne un paramètre, en remplaçant sa valeur s'il l'était déjà.
	 */
	public void addReplace(IEnumParametre e, String value) throws ParameterException {
		check(e);
		set(e, value);
	}

	/**
	 * Change la valeur d'un paramètre de pagination ; null le retire de la requête. Un paramètre
	 * absent ou d'une autre énumération est ignoré.
	 */
	public void update(IEnumParametreRange e, String value) {
		if (e == null || ((Enum<?>) e).getDeclaringClass() != enumClazz) {
			return;
		}
		if (value == null) {
			binSet[e.ordinal()] = 0;
			parametres[e.ordinal()].setValue(null);
		} else {
			set(e, value);
		}
	}

	public void copyTo(RequeteParametree rq) {
		for (int i = 0; i < parametres.length && i < rq.parametres.length; i++) {
			rq.parametres[i].setValue(parametres[i].paramValue());
			rq.binSet[i] = binSet[i];
		}
	}

	public String buildRequete() {
		List<Parametre> lst = new ArrayList<Parametre>();
		for (int ord = 0; ord < parametres.length; ord++) {
			if (binSet[ord] == 1) {
				lst.add(parametres[ord]);
			}
		}
		return Parametre.buildRequete(cmdName, lst.toArray(new Parametre[lst.size()]));
	}

	private void check(IEnumParametre e) throws ParameterException {
		if (e == null || ((Enum<?>) e).getDeclaringClass() != enumClazz) {
			throw new ParameterException("Paramètre " + e + " étranger à " + enumClazz.getSimpleName() + " - " + cmdName, 0);
		}
	}

	private void set(IEnumParametre e, String value) {
		parametres[e.ordinal()].setValue(value);
		binSet[e.ordinal()] = 1;
		e.getParametre().setValue(value);
	}

	@Override
	public String toString() {
		return buildRequete();
	}
}
