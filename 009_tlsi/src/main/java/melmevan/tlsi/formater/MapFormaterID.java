package melmevan.tlsi.formater;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FormatageException;
import melmevan.exception.IdentifiantInconnuException;
import melmevan.tlsi.annotation.FormaterID;
import melmevan.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Registre des identifiants @FormaterID : les conversions d'une valeur XML (la classe annotée d'un formateur, ici
 * FormaterDateUTC) et les valeurs par défaut que donnent les méthodes annotées des objets ajoutés (par exemple
 * "ContexteLPS.emetteur" de ContexteTechniqueAdapter).
 */
public class MapFormaterID {

	private final Map<String, UnaryOperator<String>> formaters = new HashMap<String, UnaryOperator<String>>();
	private final Map<String, Method> valeurs = new HashMap<String, Method>();
	private final Map<String, Object> beans = new HashMap<String, Object>();

	public MapFormaterID() {
		FormaterDateUTC dateUTC = new FormaterDateUTC();
		formaters.put(FormaterDateUTC.class.getAnnotation(FormaterID.class).id(), dateUTC::conversionFromString);
	}

	/**
	 * Ajoute les valeurs de bean : chacune de ses méthodes publiques sans paramètre annotée @FormaterID.
	 */
	public MapFormaterID add(Object bean) {
		for (Method m : bean.getClass().getMethods()) {
			FormaterID id = m.getAnnotation(FormaterID.class);
			if (id != null && m.getParameterCount() == 0) {
				valeurs.put(id.id(), m);
				beans.put(id.id(), bean);
			}
		}
		return this;
	}

	/**
	 * Convertit une valeur lue dans le XML : une valeur vide prend la valeur désignée par defautID (si donné), puis
	 * la valeur non vide passe par le formateur formaterID (si donné).
	 * 
	 * @throws ExceptionMelmevan identifiant inconnu, ou valeur que le formateur ne sait pas lire
	 */
	public String conversionFromXMLString(String value, String formaterID, String defautID) throws ExceptionMelmevan {
		if (StringUtils.isEmpty(value) && !StringUtils.isEmpty(defautID))
			value = getValeur(defautID);
		if (StringUtils.isEmpty(value) || StringUtils.isEmpty(formaterID))
			return value;
		UnaryOperator<String> formater = formaters.get(formaterID);
		if (formater == null)
			throw new IdentifiantInconnuException("Formateur inconnu : " + formaterID, null, 0);
		try {
			return formater.apply(value);
		} catch (IllegalArgumentException e) {
			throw new FormatageException("Valeur \"" + value + "\" illisible par le formateur " + formaterID, e, null);
		}
	}

	private String getValeur(String id) throws ExceptionMelmevan {
		Method m = valeurs.get(id);
		if (m == null)
			throw new IdentifiantInconnuException("Valeur par défaut inconnue : " + id, null, 0);
		try {
			Object v = m.invoke(beans.get(id));
			return v == null ? "" : v.toString();
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new FormatageException("Valeur par défaut " + id + " illisible", e, null);
		}
	}
}
