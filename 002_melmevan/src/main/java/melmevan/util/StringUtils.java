/*
 * String helpers for parsing, comparing, padding and converting text values, including cent
 * amounts and delimited lists. Most methods turn null or empty input into a default such as "",
 * "0" or false instead of failing. convertCent is the base that convertTaux3 and convertPM5 build
 * on, and it keeps a weak cache of its results. listPattern and buildList work as a pair: one
 * builds a delimited list and the other builds regexes that test whether the list holds an
 * element.
 */
package melmevan.util;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

public class StringUtils {
	final public static class ComparatorBoolean implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			// Accepted boolean tokens parse directly, and any other value counts as true when it
			// is an integer above zero. False sorts before true. If either side cannot be parsed,
			// the catch falls back to plain lexical order.
			try {

				boolean b1 = isBoolean(o1) ? parseBoolean(o1) : Integer.parseInt(o1) > 0;
				boolean b2 = isBoolean(o2) ? parseBoolean(o2) : Integer.parseInt(o2) > 0;
				return b1 == b2 ? 0 : b1 ? 1 : -1;
			} catch (Exception e) {
				return o1.compareTo(o2);
			}
		}
	}

	final public static class ComparatorInt implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			// Compares numerically, so "9" comes before "10". If either value is not an int, the
			// catch compares the strings lexically instead.
			try {
				int i1 = Integer.parseInt(o1);
				int i2 = Integer.parseInt(o2);
				return Integer.compare(i1, i2);
			} catch (Exception e) {
				return o1.compareTo(o2);
			}
		}
	}

	final public static ComparatorInt COMPARATOR_INT = new ComparatorInt();
	public static final String SPACE = " ";
	public static final String DOT = ".";
	public static final char CSPACE = ' ';
	public static final String EMPTY = "";

	public static void main(String[] args) {
		// The trailing "" is skipped by buildList, so the list is "c123,c12,c32,a4567". Each
		// pattern in patTrue should match it and none in patFalse should.
		String lst = StringUtils.buildList(",", "c123", "c12", "c32", "a4567", "");
		String[] patTrue = new String[] { "c12", "%", "c32%", "a.*6%", "a....", };
		String[] patFalse = new String[] { "c1", "b%", "a.*%8%", "a...", };
		for (String pat : patTrue) {
			boolean bmatch = lst.matches(listPattern(pat));
			Console.printTest(lst + " match " + pat + " " + bmatch);
		}

		for (String pat : patFalse) {
			boolean bmatch = lst.matches(listPattern(pat));
			Console.printTest(lst + " not match " + pat + " " + !bmatch);
		}
	}

	public static boolean compareInt(String s1, String s2) {
		if (COMPARATOR_INT.compare(s1, s2) == 0) {
			return true;
		}
		return false;
	}

	public static String[] concat(String[]... arrays) {
		// Makes two passes: the first sums the lengths to size the result, and the second copies
		// the elements in argument order.
		int lengh = 0;
		for (String[] array : arrays) {
			lengh += array.length;
		}
		String[] result = new String[lengh];
		int pos = 0;
		for (String[] array : arrays) {
			for (String element : array) {
				result[pos] = element;
				pos++;
			}
		}
		return result;
	}

	public static byte[] convertIsoLatin(String s) {
		try {
			// Characters that ISO-8859-1 cannot represent are replaced by the charset's
			// replacement byte ('?'), not rejected.
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			ExceptionMelmevan.ignore(e, "charset");
			return new byte[0];
		}
	}

	public static String convertIsoLatin(byte[] s) {
		try {
			return new String(s, "ISO-8859-1");

		} catch (UnsupportedEncodingException e) {
			ExceptionMelmevan.ignore(e, "charset");
			return null;
		}
	}

	public static String toString(String[] ligne) {

		if (ligne == null) {
			return EMPTY;
		}
		// A null array gives "" and an empty one gives "[]". For example, {"a", "b,c"} gives [a,
		// "b,c"], and a null element prints as null.
		int iMax = ligne.length - 1;
		if (iMax == -1)
			return "[]";
		StringBuilder b = new StringBuilder();
		b.append('[');
		for (int i = 0;; i++) {
			String s = String.valueOf(ligne[i]);
			// elements containing a comma are quoted
			boolean bool = s.indexOf(",") != -1;
			if (bool) {
				b.append("\"");
			}
			b.append(s);
			if (bool) {
				b.append("\"");
			}
			if (i == iMax)
				return b.append(']').toString();
			b.append(", ");
		}
	}

	public static boolean isEmpty(String value) {
		if (value == null)
			return true;
		return value.isEmpty();
	}

	public static String removeAccent(String source) {
		// NFD splits an accented letter into its base letter plus combining marks in
		// U+0300–U+036F, and this step deletes those marks, so "é" becomes "e".
		return Normalizer.normalize(source, Normalizer.Form.NFD).replaceAll("[\u0300-\u036F]", "");
	}

	public static String filter(String value) {
		if (value == null || value.length() == 0) {
			return EMPTY;
		}
		return value.replaceAll("#", EMPTY);
	}

	public static boolean parseBoolean(String s) {
		// Only "true" (in any case) and "1" give true. Every other value, including null and
		// unrecognised text, gives false.
		if (s != null) {
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equals("1")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return false;
			}
			if (s.equals("0")) {
				return false;
			}
		}
		return false;
	}

	public static boolean isBoolean(String s) {
		// Recognises the same four tokens that parseBoolean handles.
		if (s != null) {
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equals("1")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return true;
			}
			if (s.equals("0")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Caches convertCent results by input. Weak keys let an entry vanish once the input string is
	 * no longer referenced elsewhere.
	 */
	private static WeakHashMap<String, String> mapconvert = new WeakHashMap<String, String>(20);

	public static String convertCent(String currentValue) {
		if (isEmpty(currentValue)) {
			return "0";
		}
		String tmp = mapconvert.get(currentValue);
		if (tmp != null) {
			return tmp;
		}
		// Appending "00" guarantees at least two characters after a dot. For example, "12.5"
		// becomes "12.500" and then "1250", and "3.456" becomes "345" because extra decimals are
		// cut off. Input without a dot returns "1200" for "12" and is not cached.
		StringBuilder sb = new StringBuilder(currentValue);
		sb.append("00");
		int index = sb.indexOf(".");
		if (index == -1) {
			return sb.toString();
		}
		String str = sb.substring(0, index) + sb.substring(index + 1, index + 3);
		mapconvert.put(currentValue, str);
		return str;
	}

	public static String convertTaux3(String currentValue) {
		// Drops the two cent digits again, so "12.5" goes to "1250" and then to "12".
		String cents = convertCent(currentValue);
		int len = cents.length();
		if (len > 2) {
			return cents.substring(0, len - 2);
		}
		return cents;
	}

	public static String convertInt(String currentValue) {
		if (isEmpty(currentValue)) {
			return "0";
		}
		int index = currentValue.indexOf(DOT);
		if (index == -1) {
			return currentValue;
		}
		return currentValue.substring(0, index);

	}

	// builds a regex matching a list element separated by '-', ',' or '+'; '%' is a wildcard
	public static String listPattern(String lstel) {
		// Other regex characters in the element stay active, so "a...." matches any "a" followed
		// by four characters. For example, "c12" matches only when it is bounded by the start or a
		// separator on the left and by a separator or the end on the right.
		return "(^|.*[-,+])" + lstel.replaceAll("%", ".*") + "([-,+].*|$)";
	}

	public static List<String> listPattern(List<String> lst) {
		List<String> lstpat = new ArrayList<String>(lst.size());
		for (String lstel : lst) {
			lstpat.add(listPattern(lstel));
		}
		return lstpat;
	}

	public static String buildList(String delim, String... params) {
		boolean skipEmpty = true;
		return buildList(skipEmpty, delim, params);
	}

	public static String buildList(boolean bskipEmpty, String delim, String... params) {
		StringBuilder str = new StringBuilder();
		int p = 0;
		// The first parameter is always appended, even when empty. Only later empty parameters are
		// skipped, so ("," , "", "a") gives ",a".
		if (params.length > 0) {
			str.append(params[p]);
		}
		for (p = 1; p < params.length; p++) {
			if (!bskipEmpty || !params[p].isEmpty()) {
				str.append(delim).append(params[p]);
			}
		}
		return str.toString();
	}

	public static String entier(String deepValue) {
		int index = deepValue.indexOf(".");

		if (index != -1) {
			return deepValue.substring(0, index);
		}
		return deepValue;
	}

	public static boolean contains(String tmp, String splitter, String element) {
		// The splitter is a regex, and String.split drops trailing empty pieces, so an empty
		// element matches only in a leading or middle position.
		if (Arrays.asList(tmp.split(splitter)).indexOf(element) != -1) {
			return true;
		}
		return false;
	}

	public static String trim(String valueString) {
		if (valueString == null) {
			return EMPTY;
		}
		return valueString.trim();
	}

	public static String trimEnd(String deepValue) {
		if (deepValue == null) {
			return EMPTY;
		}

		int len = deepValue.length();
		// Strips only trailing ' ' characters. Tabs and other whitespace are kept.
		while (len > 0 && deepValue.charAt(len - 1) == ' ') {
			len--;
		}
		if (len == 0) {
			return EMPTY;
		}
		return deepValue.substring(0, len);
	}

	public static String notNull(String value) {
		if (isEmpty(value)) {
			return EMPTY;
		}
		return value;
	}

	public static boolean containSharp(String str) {
		if (str == null) {
			return false;
		}
		if (str.indexOf("#") != -1) {
			return true;
		}
		return false;
	}

	public static int indexOf(String str, String substr) {
		if (str == null) {
			return -1;
		}
		return str.indexOf(substr);
	}

	public static String noSharp(Object value) {
		// Converts the value with cast first, so null becomes "" before the '#' check.
		return noSharp(cast(value));
	}

	public static String noSharp(String uid) {
		if (uid == null) {
			return EMPTY;
		}
		// Any value containing '#' is blanked out completely, not just stripped of the character.
		if (containSharp(uid)) {
			return EMPTY;
		}
		return uid;
	}

	public static String minLength(String uid, int minlength) {
		if (uid == null) {
			uid = EMPTY;
		}
		if (uid.length() < minlength) {
			// Pads on the right with spaces up to minlength. Longer values are returned unchanged.
			StringBuilder sb = new StringBuilder(uid);
			while (sb.length() < minlength) {
				sb.append(" ");
			}
			return sb.toString();
		}
		return uid;
	}

	public static String toString(Object currentValue) {
		if (currentValue instanceof String) {
			return (String) currentValue;
		}
		if (currentValue != null) {
			return currentValue.toString();
		}
		return EMPTY;
	}

	public static String cast(Object value) {
		if (value == null) {
			return EMPTY;
		}
		if (value instanceof String) {
			return (String) value;
		}
		return value.toString();
	}

	public static String toString(String string, List<String> lst) {
		if (lst == null) {
			return EMPTY;
		}
		// Joins the elements with the given separator. A null list or an empty list gives "", and
		// a null element prints as null.
		int iMax = lst.size() - 1;
		if (iMax == -1)
			return "";
		StringBuilder b = new StringBuilder();
		for (int i = 0;; i++) {
			b.append(String.valueOf(lst.get(i)));
			if (i == iMax) {
				return b.toString();
			}
			b.append(string);
		}
	}

	public static String somme(String... coef) {
		if (coef.length == 0) {
			return "0";
		}
		double d = 0;
		for (String s : coef) {
			// An empty coefficient counts as 1, and an unparseable one counts as 0 through
			// parseDouble. For example, ("2", "", "x") gives "3.0".
			if (s.length() == 0) {
				s = "1";
			}
			d += parseDouble(s);
		}
		return Double.toString(d);
	}

	public static String subString(String value, int lenth) {
		value = notNull(value);
		if (value.length() < lenth) {
			return value;
		}
		return value.substring(0, lenth);
	}

	public static boolean compareNumber(String str1, String str2) {
		try {
			// Identical strings match before any parsing. Empty values then become "0", so ""
			// equals "0". If either value has a dot, Double is used, so "1.0" equals "1". Any
			// parse failure returns false.
			str1 = notNull(str1);
			str2 = notNull(str2);
			if (str1.equals(str2)) {
				return true;
			}
			if (isEmpty(str2)) {
				str2 = "0";
			}
			if (isEmpty(str1)) {
				str1 = "0";
			}
			if (indexOf(str2, DOT) == -1 && indexOf(str1, DOT) == -1) {
				Long l1 = Long.valueOf(str2, 10);
				Long l2 = Long.valueOf(str1, 10);
				return l1.equals(l2);
			}
			Double l1 = Double.valueOf(str2);
			Double l2 = Double.valueOf(str1);
			return l1.equals(l2);
		} catch (Exception e) {
			return false;
		}
	}

	public static int compareNumber(String str1, String str2, int base) {
		str1 = notNull(str1);
		str2 = notNull(str2);
		if (str1.equals(str2)) {
			return 0;
		}
		if (isEmpty(str2)) {
			str2 = "0";
		}
		if (isEmpty(str1)) {
			str1 = "0";
		}
		// Note the swap: l1 comes from str2 and l2 from str1, so the result is +1 when str1 is
		// larger. For example, in base 16, "ff" against "10" is 255 against 16, giving +1. Parse
		// errors are not caught here.
		long l1 = Long.parseLong(str2, base);
		long l2 = Long.parseLong(str1, base);
		if (l1 == l2) {
			return 0;
		}
		if (l1 < l2) {
			return +1;
		}
		return -1;
	}

	public static String convertEuros(String string) {
		String s = notNull(string);
		// A value without a dot is treated as a count of cents, while a value with a dot is
		// already in euros and passes through unchanged.
		if (s.indexOf(".") < 0) {
			return convertunCent(s);
		}
		return s;
	}

	public static String convertunCent(String string) {
		String s = notNull(string);
		int l = s.length();
		if (l == 0) {
			return "0.00";
		}
		// A two-digit value is all cents ("12" gives "0.12"). One digit is padded to three first,
		// so "5" gives "005" and then "0.05". "1234" gives "12.34".
		if (l == 2) {
			return "0." + s;
		}
		if (l == 1) {
			s = "00" + s;
			l = 3;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(s.substring(0, l - 2));
		sb.append(".");
		sb.append(s.substring(l - 2));
		return sb.toString();
	}

	public static int length(String s) {
		if (s != null) {
			return s.length();
		}
		return 0;
	}

	public static String doubletoString(double number, int i) {
		// The pattern asks for two decimals, but setMaximumFractionDigits lowers the minimum too
		// when i is below 2. The dot separator is forced regardless of locale. For example,
		// (3.14159, 3) gives "3.142".
		DecimalFormat nf = new DecimalFormat("#0.00");
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols();
		newSymbols.setDecimalSeparator('.');
		nf.setDecimalFormatSymbols(newSymbols);
		nf.setMaximumFractionDigits(i);
		return nf.format(number);
	}

	// splits on spaces, keeping quoted parts together
	public static String[] splitline(String strLine) {
		ArrayList<String> ls = new ArrayList<String>();
		int start = 0;
		boolean instring = false;
		int i = 0;
		for (char c : strLine.toCharArray()) {

			// Quote characters toggle the quoted state and stay in the token. For example, a "b c"
			// d splits into a, "b c" and d. Runs of spaces produce empty pieces, which are
			// dropped.
			if (c == '"') {
				instring = !instring;
			}
			if (!instring && c == CSPACE) {
				String s = strLine.substring(start, i);
				if (!isEmpty(s)) {
					ls.add(s);
				}
				start = i + 1;
			}
			i++;
		}

		String s = strLine.substring(start);
		if (!isEmpty(s)) {
			ls.add(s);
		}
		return ls.toArray(new String[ls.size()]);
	}

	public static boolean isInteger(String str) {

		if (str == null) {
			return false;
		}
		int length = str.length();
		if (length == 0) {
			return false;
		}
		// Allows one leading '-' followed by ASCII digits only. The length is not limited, so the
		// value may not fit in an int.
		int i = 0;
		if (str.charAt(0) == '-') {
			if (length == 1) {
				return false;
			}
			i = 1;
		}
		for (; i < length; i++) {
			char c = str.charAt(i);
			if (c <= '/' || c >= ':') {
				return false;
			}
		}
		return true;

	}

	public static int parseInteger(String value) {
		if (isEmpty(value)) {
			return 0;
		}
		try {
			// Empty or unparseable input yields 0 instead of throwing, and parseDouble below does
			// the same.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String value) {
		if (isEmpty(value)) {
			return 0;
		}
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String get(int i, String[] args) {
		if (args != null && args.length > i) {
			return args[i];
		} else {
			return EMPTY;
		}
	}

	public static boolean equals(String str, String str2) {
		if (str == null) {
			if (str2 == null) {
				return true;
			}
			return false;
		}
		if (str.equals(str2)) {
			return true;
		}
		return false;
	}

	public static boolean equalsISO(String str, String str2) {
		if (str == null) {
			if (str2 == null) {
				return true;
			}
			return false;
		}
		// getBytes() uses the platform default charset, and the bytes are read back as ISO-8859-1.
		// Under UTF-8, "é" becomes two characters before the comparison with str2.
		if (convertIsoLatin(str.getBytes()).equals(str2)) {
			return true;
		}
		return false;
	}

	public static boolean equalsInArray(String str, String... strs) {
		for (String s : strs) {
			if (equals(str, s)) {
				return true;
			}
		}
		return false;
	}

	public static String convertPM5(String s) {
		String cents = convertCent(s);
		int len = cents.length();
		StringBuilder sb = new StringBuilder();
		// Left-pads the cent string with zeros to five characters, so "1.5" goes to "150" and then
		// "00150". Longer results are not cut.
		while (sb.length() < 5 - len) {
			sb.append("0");
		}
		return sb.append(cents).toString();
	}

	public static boolean isNumber(String startacte) {
		// Null and empty count as numbers. Character.isDigit also accepts non-ASCII Unicode
		// digits, and a sign is rejected.
		if (isEmpty(startacte)) {
			return true;
		}
		for (int i = 0; i < startacte.length(); i++) {
			if (!Character.isDigit(startacte.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String lpad(String s, int size, String fillc) {
		int len = s.length();
		if (len < size) {
			StringBuilder sb = new StringBuilder("");
			// Whole copies of fillc are added until the filler reaches the gap, so a
			// multi-character fill can overshoot. For example, ("7", 4, "ab") gives "abab7".
			while (sb.length() < size - len) {
				sb.append(fillc);
			}
			sb.append(s);
			return sb.toString();
		}
		return s;
	}

	public static String rpad(String s, int size, String fillc) {
		int len = s.length();
		if (len < size) {
			StringBuilder sb = new StringBuilder(s);
			// Stops once the total reaches size, so a multi-character fillc can make the result
			// longer than size.
			while (sb.length() < size) {
				sb.append(fillc);
			}
			return sb.toString();
		}
		return s;
	}

}
