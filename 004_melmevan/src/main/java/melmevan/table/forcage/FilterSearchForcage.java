package melmevan.table.forcage;

import melmevan.table.IFiltering;
import melmevan.table.ILigne;
import melmevan.table.Table;

import java.util.Arrays;
import java.util.List;

/**
 * Retient les définitions dont chaque colonne cherchée a une valeur de la liste donnée (valeurs
 * séparées par des virgules, liste vide = toute valeur). Une cellule qui est elle-même une liste
 * (NomColonnes) est retenue si l'une de ses valeurs convient.
 */
public class FilterSearchForcage implements IFiltering {

	private final Table<ForcageDef> table;
	private final String[] cols;
	private final String[] values;
	private int[] index;

	public FilterSearchForcage(Table<ForcageDef> table, String[] cols, String[] values) {
		this.table = table;
		this.cols = cols;
		this.values = values;
	}

	@Override
	public void update() {
		index = new int[cols.length];
		for (int i = 0; i < cols.length; i++)
			index[i] = table.indexOfEntete(cols[i]);
	}

	@Override
	public boolean filter(ILigne<?> ligne) {
		for (int i = 0; i < cols.length; i++) {
			List<String> acceptes = liste(values[i]);
			if (acceptes.isEmpty())
				continue;
			boolean trouve = false;
			for (String v : liste(ligne.getValueString(index[i])))
				trouve |= acceptes.contains(v);
			if (!trouve)
				return false;
		}
		return true;
	}

	private static List<String> liste(String s) {
		if (s == null || s.trim().isEmpty())
			return Arrays.asList();
		String[] t = s.split(ForcageDef.SEPARATEUR_COLONNES);
		for (int i = 0; i < t.length; i++)
			t[i] = t[i].trim();
		return Arrays.asList(t);
	}
}
