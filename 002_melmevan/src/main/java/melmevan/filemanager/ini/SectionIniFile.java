package melmevan.filemanager.ini;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Une section d'un fichier ini : ses clés dans l'ordre du fichier. Les noms de clés se comparent
 * sans tenir compte de la casse, comme sous Windows.
 */
public class SectionIniFile<T> {

	private final String sectionName;
	private final Map<String, String> table = new LinkedHashMap<String, String>();

	public SectionIniFile(String sectionName) {
		this.sectionName = sectionName;
	}

	/** @return le nom de la section, "" pour les clés placées avant toute section */
	public String getSectionName() {
		return sectionName;
	}

	/** @return les clés et valeurs, en lecture seule */
	public Map<String, String> getTable() {
		return Collections.unmodifiableMap(table);
	}

	/** @return les noms des clés (vue sur la section) */
	public Collection<String> getListname() {
		return table.keySet();
	}

	/** @return la valeur, null si la clé est absente */
	public String getValue(String name) {
		return getValue(name, null);
	}

	public String getValue(String name, String def) {
		String key = key(name);
		return key == null ? def : table.get(key);
	}

	public void setValue(String name, String value) {
		String key = key(name);
		table.put(key == null ? name : key, value);
	}

	public void deleteValue(String name) {
		String key = key(name);
		if (key != null)
			table.remove(key);
	}

	private String key(String name) {
		if (table.containsKey(name))
			return name;
		for (String key : table.keySet())
			if (key.equalsIgnoreCase(name))
				return key;
		return null;
	}

	/**
	 * Suite numérotée : les noms faits du préfixe et d'une fin non vide sans '.', ceux finissant par
	 * un nombre d'abord, dans l'ordre des nombres, puis les autres dans l'ordre donné.
	 */
	static List<String> series(Collection<String> names, String prefix) {
		List<String> lst = new ArrayList<String>();
		for (String name : names)
			if (name.length() > prefix.length() && name.regionMatches(true, 0, prefix, 0, prefix.length())
					&& name.indexOf('.', prefix.length()) < 0)
				lst.add(name);
		lst.sort((a, b) -> Long.compare(number(a, prefix), number(b, prefix)));
		return lst;
	}

	/** @return le nombre qui suit le préfixe, Long.MAX_VALUE s'il n'y en a pas */
	static long number(String name, String prefix) {
		String end = name.substring(prefix.length());
		return end.matches("\\d{1,18}") ? Long.parseLong(end) : Long.MAX_VALUE;
	}

	List<String> series(String prefix) {
		return series(table.keySet(), prefix);
	}
}
