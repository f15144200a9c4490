package melmevan.table.forcage;

import melmevan.filemanager.annotation.Name;
import melmevan.table.IName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Noms "TABLE:colonne" connus des interfaces de constantes, parmi ceux d'une liste de forçages.
 * Une constante dont la valeur est son propre nom (ACTES = "ACTES") nomme une table ; les
 * constantes préfixées par ce nom (ACTES_TAUX = "Taux") sont ses colonnes, et un tableau
 * BLOC_&lt;table&gt; liste aussi ses colonnes. Une énumération annotée @Name liste les colonnes
 * de la liste CSV de ce nom.
 */
@SuppressWarnings("rawtypes")
public class FieldCorresp {

	private final Set<String> tableCols = new LinkedHashSet<String>();
	private final Set<String> tableCols2 = new LinkedHashSet<String>();

	public FieldCorresp(List<String> lstTableCols, List<Class> constantClasses) {
		Set<String> cols = new LinkedHashSet<String>();
		Set<String> cols2 = new LinkedHashSet<String>();
		for (Class clazz : constantClasses) {
			lireConstantes(clazz, cols, cols2);
			for (Class inner : clazz.getDeclaredClasses())
				lireEnumeration(inner, cols2);
		}
		for (String s : lstTableCols) {
			if (cols.contains(s))
				tableCols.add(s);
			if (cols2.contains(s))
				tableCols2.add(s);
		}
	}

	/**
	 * Noms trouvés par les constantes de colonne.
	 */
	public Collection<String> getTableCols() {
		return tableCols;
	}

	/**
	 * Noms trouvés par les blocs et les listes CSV.
	 */
	public Collection<String> getTableCols2() {
		return tableCols2;
	}

	private static void lireConstantes(Class<?> clazz, Set<String> cols, Set<String> cols2) {
		List<Field> champs = new ArrayList<Field>();
		List<String> tables = new ArrayList<String>();
		for (Field f : clazz.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()))
				continue;
			champs.add(f);
			if (f.getType() == String.class && f.getName().equals(valeur(f)))
				tables.add(f.getName());
		}
		for (Field f : champs) {
			if (f.getType() == String.class) {
				String table = prefixe(f.getName(), tables);
				if (table != null)
					cols.add(table + ":" + valeur(f));
			} else if (f.getType() == String[].class && f.getName().startsWith("BLOC_")
					&& tables.contains(f.getName().substring(5))) {
				try {
					for (String col : (String[]) f.get(null))
						cols2.add(f.getName().substring(5) + ":" + col);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void lireEnumeration(Class<?> clazz, Set<String> cols2) {
		Name name = clazz.getAnnotation(Name.class);
		if (name == null || !clazz.isEnum() || !IName.class.isAssignableFrom(clazz))
			return;
		for (Object col : clazz.getEnumConstants())
			cols2.add(name.value() + ":" + ((IName) col).getName());
	}

	/**
	 * Table la plus longue dont le nom suivi de "_" préfixe le nom de la constante.
	 */
	private static String prefixe(String nom, List<String> tables) {
		String table = null;
		for (String t : tables) {
			if (nom.startsWith(t + "_") && (table == null || t.length() > table.length()))
				table = t;
		}
		return table;
	}

	private static String valeur(Field f) {
		try {
			return (String) f.get(null);
		} catch (IllegalAccessException e) {
			return null;
		}
	}
}
