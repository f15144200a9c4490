package melmevan.util;

public class EnumUtil {
	/**
	 * Recherche la constante dont le toString() vaut value (code porte par l'enumeration, ex "01.03"),
	 * sinon celle dont le nom vaut value.
	 * 
	 * @return la constante, null si aucune ne correspond
	 */
	public static <E extends Enum<E>> E getEnumValue(Class<E> clazz, String value) {
		if (clazz == null || value == null)
			return null;
		E[] values = clazz.getEnumConstants();
		for (E e : values)
			if (value.equals(e.toString()))
				return e;
		for (E e : values)
			if (value.equals(e.name()))
				return e;
		return null;
	}
}
