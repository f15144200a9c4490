package melmevan.filemanager.binding;

import melmevan.util.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Convertit le texte d'un fichier vers un champ et retour.
 */
public interface Mutator {

	void set(Object obj, Field field, String s) throws IllegalArgumentException, IllegalAccessException;

	void set(Object obj, Field field, String[] s) throws IllegalArgumentException, IllegalAccessException;

	/** @return le texte du champ, null pour un champ null */
	String get(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException;

	/** @return le texte de chaque élément du champ tableau, vide pour un champ null */
	String[] getArray(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException;

	/**
	 * Conversion par défaut : String, int, long, double, boolean ("1"/"0" ou "true"/"false"), enum
	 * (nom ou texte de la constante) et les tableaux de ces types.
	 */
	class MutatorService implements Mutator {

		@Override
		public void set(Object obj, Field field, String s) throws IllegalArgumentException, IllegalAccessException {
			field.set(obj, parse(field.getType(), s));
		}

		@Override
		public void set(Object obj, Field field, String[] s) throws IllegalArgumentException, IllegalAccessException {
			Class<?> c = field.getType().getComponentType();
			Object array = Array.newInstance(c, s.length);
			for (int i = 0; i < s.length; i++)
				Array.set(array, i, parse(c, s[i]));
			field.set(obj, array);
		}

		@Override
		public String get(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
			Object value = field.get(obj);
			return value == null ? null : value.toString();
		}

		@Override
		public String[] getArray(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
			Object array = field.get(obj);
			if (array == null)
				return new String[0];
			String[] s = new String[Array.getLength(array)];
			for (int i = 0; i < s.length; i++)
				s[i] = String.valueOf(Array.get(array, i));
			return s;
		}

		/**
		 * @return le texte de chaque valeur, "null" pour une valeur null
		 */
		public static String[] convert(Object[] values) {
			String[] s = new String[values.length];
			for (int i = 0; i < values.length; i++)
				s[i] = String.valueOf(values[i]);
			return s;
		}

		static Object parse(Class<?> c, String s) {
			if (c == String.class)
				return s;
			String t = s.trim();
			if (c == int.class || c == Integer.class)
				return Integer.valueOf(t);
			if (c == long.class || c == Long.class)
				return Long.valueOf(t);
			if (c == double.class || c == Double.class)
				return Double.valueOf(t);
			if (c == boolean.class || c == Boolean.class) {
				if (!StringUtils.isBoolean(t))
					throw new IllegalArgumentException("Booléen attendu : " + s);
				return StringUtils.parseBoolean(t);
			}
			if (c.isEnum()) {
				for (Object e : c.getEnumConstants())
					if (((Enum<?>) e).name().equals(t) || e.toString().equals(t))
						return e;
			}
			throw new IllegalArgumentException("Valeur " + s + " non convertible en " + c.getSimpleName());
		}
	}
}
