package melmevan.util.map;

import java.util.HashMap;

/**
 * Compteurs par cle.
 */
public class MapInt {
	private final HashMap<String, Integer> map = new HashMap<String, Integer>();

	/**
	 * @return la nouvelle valeur du compteur
	 */
	public int increment(String key, int delta) {
		int count = get(key) + delta;
		map.put(key, count);
		return count;
	}

	/**
	 * @return la valeur du compteur, 0 si la cle est absente
	 */
	public int get(String key) {
		Integer count = map.get(key);
		return count == null ? 0 : count;
	}
}
