package melmevan.service;

/**
 * Acces aux valeurs de la base de registre du poste.
 */
public interface IRegistryAccess {

	/**
	 * @return les noms des valeurs exportees
	 */
	Iterable<String> getListPropValue();

	String getRegistryPropValue(String name);

	/**
	 * @return la valeur, def si elle est absente
	 */
	String getRegistryPropValue(String name, String def);
}
