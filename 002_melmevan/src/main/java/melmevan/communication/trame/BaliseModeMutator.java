/*
 * Converts between ini strings and BaliseMode field values through reflection, for a single field
 * or an array field. Reading ignores case and surrounding spaces and throws
 * IllegalArgumentException on an unknown name. Writing gives the enum name, null for a null field,
 * and no entries for a null array.
 */
package melmevan.communication.trame;

import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.filemanager.binding.Mutator;

import java.lang.reflect.Field;

/**
 * Lecture et écriture ini d'un BaliseMode (<code>text</code>, <code>binary</code>).
 */
public class BaliseModeMutator implements Mutator {

	private static final String MODE_INCONNU = "Mode inconnu :";

	/**
	 * Trims s and compares it to each constant name without case, so " Binary " gives binary; an
	 * empty or unknown value throws with the untrimmed text appended.
	 */
	private static BaliseMode mode(String s) {
		for (BaliseMode m : BaliseMode.values())
			if (m.name().equalsIgnoreCase(s.trim()))
				return m;
		throw new IllegalArgumentException(MODE_INCONNU + s);
	}

	@Override
	public void set(Object obj, Field field, String s) throws IllegalArgumentException, IllegalAccessException {
		field.set(obj, mode(s));
	}

	@Override
	public void set(Object obj, Field field, String[] s) throws IllegalArgumentException, IllegalAccessException {
		// Any unknown entry throws before field.set, so the field keeps its previous array.
		BaliseMode[] array = new BaliseMode[s.length];
		for (int i = 0; i < s.length; i++)
			array[i] = mode(s[i]);
		field.set(obj, array);
	}

	@Override
	public String get(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
		BaliseMode m = (BaliseMode) field.get(obj);
		return m == null ? null : m.name();
	}

	@Override
	public String[] getArray(Object obj, Field field) throws IllegalArgumentException, IllegalAccessException {
		BaliseMode[] array = (BaliseMode[]) field.get(obj);
		// A null array reads back as zero entries, not as null.
		if (array == null)
			return new String[0];
		String[] s = new String[array.length];
		for (int i = 0; i < array.length; i++)
			s[i] = array[i].name();
		return s;
	}
}
