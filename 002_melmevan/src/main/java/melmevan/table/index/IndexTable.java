package melmevan.table.index;

import melmevan.table.ILigne;
import melmevan.table.IName;
import melmevan.table.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Index d'une table : la valeur de la colonne clé de chaque ligne donne la valeur de la colonne
 * valeur. Une clé répétée garde sa première ligne.
 */
public abstract class IndexTable<K, V> {

	protected final Map<K, V> map = new HashMap<K, V>();

	protected IndexTable(Table<?> table, IName key, IName value) {
		for (ILigne<?> l : table.getLignes()) {
			K k = key(l.getValueString(key));
			if (k != null && !map.containsKey(k))
				map.put(k, value(l.getValueString(value)));
		}
	}

	protected abstract K key(String s);

	protected abstract V value(String s);

	/**
	 * null pour une clé absente ou qui ne se convertit pas.
	 */
	public V get(Object key) {
		return key == null ? null : map.get(key(key.toString()));
	}

	protected static Integer toInteger(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
