package melmevan.util;

import java.util.List;

public class ObjectUtil {
	public static int hashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * @return l'element index, null si le tableau est null ou l'index hors limites
	 */
	public static <T> T get(int index, T[] array) {
		if (array == null || index < 0 || index >= array.length)
			return null;
		return array[index];
	}

	public static <T> T get(int index, List<T> list) {
		if (list == null || index < 0 || index >= list.size())
			return null;
		return list.get(index);
	}
}
