package melmevan.table;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table de lignes sous une entête. Les colonnes d'une table lue sur le serveur s'appellent
 * "TABLE:Colonne" : une recherche par "Colonne" seule trouve la première qui finit par ":Colonne".
 * Avec une méta-classe, getData() rend chaque ligne liée à un objet de cette classe.
 */
public abstract class Table<T> implements ITable<T> {

	protected Class<? extends T> metaClass = null;

	public abstract String[] getEntetes();

	public abstract List<ILigne<T>> getLignes();

	public abstract ILigne<T> createLine();

	public void setEntete(int i, String name) {
		getEntetes()[i] = name;
	}

	public String[] entete() {
		return getEntetes();
	}

	public String[] copieEntete() {
		return getEntetes().clone();
	}

	public String getEntete(int i) {
		return getEntetes()[i];
	}

	/**
	 * Nombre de colonnes de l'entête.
	 */
	public int lineLength() {
		return getEntetes().length;
	}

	/**
	 * Nom exact d'abord, sinon la première colonne dont le nom finit par ":" + name ; -1 si
	 * aucune.
	 */
	public int indexOfEntete(String name) {
		if (name == null)
			return -1;
		String[] entetes = getEntetes();
		for (int i = 0; i < entetes.length; i++) {
			if (name.equals(entetes[i]))
				return i;
		}
		for (int i = 0; i < entetes.length; i++) {
			if (entetes[i] != null && entetes[i].endsWith(":" + name))
				return i;
		}
		return -1;
	}

	public int indexOfEntete(IName name) {
		return indexOfEntete(name == null ? null : name.getName());
	}

	public int size() {
		return getLignes().size();
	}

	@Override
	public Iterator<ILigne<T>> iterator() {
		return getLignes().iterator();
	}

	public List<ILigne<T>> getLignes(IFiltering filtering) {
		List<ILigne<T>> lst = new ArrayList<ILigne<T>>();
		if (filtering != null)
			filtering.update();
		for (ILigne<T> l : getLignes()) {
			if (filtering == null || filtering.filter(l))
				lst.add(l);
		}
		return lst;
	}

	public ILigne<T> getLignes(int i) {
		return getLignes().get(i);
	}

	public ILigne<T> getDataLignes(int i) {
		return getLignes(i);
	}

	public String[] getLigneStr(int i) {
		return getLignes(i).getLigne();
	}

	/**
	 * Ajoute une ligne remplie des valeurs données, dans l'ordre des colonnes.
	 */
	public ILigne<T> createLine(String... values) {
		ILigne<T> l = createLine();
		for (int i = 0; i < values.length; i++)
			l.setValueString(i, values[i]);
		return l;
	}

	public String getValueString(int row, int col) {
		return getLignes(row).getValueString(col);
	}

	public String getValueString(int row, String col) {
		return getLignes(row).getValueString(col);
	}

	public void setValueString(int row, int col, String value) {
		getLignes(row).setValueString(col, value);
	}

	public int getValueInt(int row, String col) {
		return getLignes(row).getValueInt(col);
	}

	public int getValueInt(int row, int col) {
		return StringUtils.parseInteger(getValueString(row, col).trim());
	}

	/**
	 * Première ligne dont la colonne col vaut value, null sinon.
	 */
	public ILigne<T> findLigne(String col, String value) {
		int c = indexOfEntete(col);
		if (c < 0)
			return null;
		for (ILigne<T> l : getLignes()) {
			if (StringUtils.equals(l.getValueString(c), value))
				return l;
		}
		return null;
	}

	public void setMetaClass(Class<? extends T> metaClass) {
		this.metaClass = metaClass;
	}

	public Class<? extends T> getMetaClass() {
		return metaClass;
	}

	public List<T> getData(IFiltering filtering) throws ExceptionMelmevan {
		List<T> lst = new ArrayList<T>();
		for (ILigne<T> l : getLignes(filtering))
			lst.add(l.getData());
		return lst;
	}

	/**
	 * Entête puis lignes, valeurs séparées par '|', une ligne par ligne de table.
	 */
	public String toStr() {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.buildList(false, "|", getEntetes())).append('\n');
		for (ILigne<T> l : getLignes())
			sb.append(StringUtils.buildList(false, "|", l.getLigne())).append('\n');
		return sb.toString();
	}

	@Override
	public String toString() {
		return toStr();
	}

	/**
	 * Deux lignes sont égales quand elles ont les mêmes valeurs, jusqu'à la plus longue.
	 */
	public static boolean equals(ILigne<?> l1, ILigne<?> l2) {
		if (l1 == l2)
			return true;
		if (l1 == null || l2 == null)
			return false;
		int n = Math.max(l1.getSize(), l2.getSize());
		for (int i = 0; i < n; i++) {
			if (!StringUtils.equals(l1.getValueString(i), l2.getValueString(i)))
				return false;
		}
		return true;
	}
}
