/*
 * Holds one table row as a string array indexed by column position, and resolves column names
 * through the owning Table's header, so name lookups follow its exact-then-suffix rule. String
 * reads outside the array or for an unknown name return "" instead of failing, and writes past the
 * end grow the array. getData builds an object of the table's meta-class by reflection and fills
 * its @BindingCSV fields from the cells at the annotated positions.
 */
package melmevan.table;

import melmevan.exception.BindingException;
import melmevan.exception.ConceptionException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.BindingCSV;
import melmevan.filemanager.binding.Mutator;
import melmevan.ligne.LigneUtil;
import melmevan.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Ligne d'une table en mémoire : les valeurs par position, les noms pris dans l'entête de la
 * table.
 */
public class LigneTable<T> implements ILigne<T> {

	protected final Table<T> table;

	/**
	 * This field is not final because setValueString may replace it with a longer copy; an array
	 * already obtained from getLigne is then no longer the row's array.
	 */
	protected String[] valeurs;

	public LigneTable(Table<T> table, int size) {
		this.table = table;
		valeurs = new String[size];
		Arrays.fill(valeurs, "");
	}

	@Override
	public String[] getLigne() {
		return valeurs;
	}

	@Override
	public int getSize() {
		return valeurs.length;
	}

	@Override
	public int indexOfEntete(String col) {
		return table.indexOfEntete(col);
	}

	@Override
	public String getValueString(int i) {
		return i >= 0 && i < valeurs.length ? StringUtils.notNull(valeurs[i]) : "";
	}

	@Override
	public String getValueString(String col) {
		return getValueString(indexOfEntete(col));
	}

	@Override
	public String getValueString(IName col) {
		return col == null ? "" : getValueString(col.getName());
	}

	/**
	 * Écrire après la fin allonge la ligne de cellules vides ; un index négatif (colonne inconnue)
	 * est ignoré.
	 */
	@Override
	public void setValueString(int i, String value) {
		if (i < 0)
			return;
		// With 3 cells and i = 5, the copy has 6 slots, indices 3 and 4 are filled with "" and
		// index 5 gets the value; without the fill they would stay null.
		if (i >= valeurs.length) {
			int n = valeurs.length;
			valeurs = Arrays.copyOf(valeurs, i + 1);
			Arrays.fill(valeurs, n, i, "");
		}
		valeurs[i] = value;
	}

	@Override
	public void setValueString(String col, String value) {
		setValueString(indexOfEntete(col), value);
	}

	private int getValueInt(int i) {
		return StringUtils.parseInteger(getValueString(i).trim());
	}

	@Override
	public int getValueInt(String col) {
		return getValueInt(indexOfEntete(col));
	}

	@Override
	public int getValueInt(IName col) {
		return col == null ? 0 : getValueInt(col.getName());
	}

	/**
	 * Objet de la méta-classe de la table, ses champs @BindingCSV remplis par position ; null sans
	 * méta-classe.
	 */
	@Override
	public T getData() throws ExceptionMelmevan {
		Class<? extends T> clazz = table.getMetaClass();
		if (clazz == null)
			return null;
		T obj;
		try {
			// The declared constructor is made accessible, so a private no-argument constructor
			// also works.
			Constructor<? extends T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			obj = c.newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ConceptionException("la classe n'est pas instanciable:" + clazz.getName(), e);
		}
		Mutator mutator = new Mutator.MutatorService();
		// The loop walks up the class hierarchy, so inherited @BindingCSV fields are filled as
		// well; static fields are skipped.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				BindingCSV binding = f.getAnnotation(BindingCSV.class);
				if (binding == null || Modifier.isStatic(f.getModifiers()))
					continue;
				// binding.value() is a cell index. An index past the end of the row reads as "",
				// so the field keeps its initial value unless it is a String.
				String value = getValueString(binding.value());
				// Une cellule vide laisse un champ non texte à sa valeur initiale.
				if (value.isEmpty() && f.getType() != String.class)
					continue;
				try {
					f.setAccessible(true);
					mutator.set(obj, f, value);
				} catch (IllegalAccessException | RuntimeException e) {
					throw new BindingException("Erreur de binding : " + value, e, f);
				}
			}
		}
		return obj;
	}

	@Override
	public String toDataString(int mod, boolean shortname) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < valeurs.length; i++) {
			// Cells beyond the header length are labelled by their index; for example, a fifth
			// cell under a four-column header shows as "4".
			String nom = i < table.lineLength() ? table.getEntete(i) : Integer.toString(i);
			sb.append(LigneUtil.convert(nom, shortname)).append(" = ").append(valeurs[i]).append(" \n");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return Arrays.toString(valeurs);
	}
}
