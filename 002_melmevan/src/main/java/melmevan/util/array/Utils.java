/*
 * Joins strings in order with no separator; StringBuilder writes a null item as "null".
 */
package melmevan.util.array;

public class Utils {
	public static String concat(String... items) {
		StringBuilder sb = new StringBuilder();
		for (String s : items)
			sb.append(s);
		return sb.toString();
	}
}
