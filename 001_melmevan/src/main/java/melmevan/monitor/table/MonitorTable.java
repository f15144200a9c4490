package melmevan.monitor.table;

import melmevan.table.ILigne;

/**
 * Table suivie par le moniteur : son nom, la requête qui la lit, sa colonne clé et la colonne
 * exclue des comparaisons.
 */
public class MonitorTable {
	private final String name;
	private final String requete;
	private String col = "";
	private String exclusion = "";

	public MonitorTable(String name, String requete) {
		this.name = name;
		this.requete = requete;
	}

	/**
	 * D'une ligne : nom, requête, puis colonne clé et colonne exclue quand elles y sont.
	 */
	public static MonitorTable create(ILigne<?> l) {
		MonitorTable mt = new MonitorTable(l.getValueString(0), l.getSize() > 1 ? l.getValueString(1) : "");
		if (l.getSize() > 2)
			mt.setCol(l.getValueString(2));
		if (l.getSize() > 3)
			mt.setExclusion(l.getValueString(3));
		return mt;
	}

	public MonitorTable setCol(String col) {
		this.col = col;
		return this;
	}

	public MonitorTable setExclusion(String exclusion) {
		this.exclusion = exclusion;
		return this;
	}

	public String getName() {
		return name;
	}

	public String getRequete() {
		return requete;
	}

	public String getCol() {
		return col;
	}

	public String getExclusion() {
		return exclusion;
	}
}
