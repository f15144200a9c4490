package melmevan.table.util;

import melmevan.table.ILigne;
import melmevan.util.GroupData;
import melmevan.util.StringUtils;

/**
 * Élément d'un format de ligne : un texte fixe, ou la valeur d'un champ repéré par sa position ou
 * par son nom (le second nom est lu quand le premier est vide).
 */
public class FormatElement {

	public static final FormatElement SPACE = new FormatElement(" ", FEnum.text);

	FEnum mode;
	private final int index;
	private final String name;
	private final String name2;

	public FormatElement(int index, FEnum mode) {
		this.index = index;
		this.name = null;
		this.name2 = null;
		this.mode = mode;
	}

	public FormatElement(String name, FEnum mode) {
		this(name, null, mode);
	}

	public FormatElement(String name, String name2, FEnum mode) {
		this.index = -1;
		this.name = name;
		this.name2 = name2;
		this.mode = mode;
	}

	/**
	 * Le texte lui-même en mode text, sinon la valeur du champ dans la ligne ou le groupe (null si
	 * absente).
	 */
	public String getValue(IFormatable gd) {
		if (mode == FEnum.text)
			return name;
		if (name == null)
			return valeur(gd, index);
		String value = valeur(gd, name);
		return name2 != null && StringUtils.isEmpty(value) ? valeur(gd, name2) : value;
	}

	private static String valeur(IFormatable gd, String nom) {
		if (gd instanceof ILigne)
			return ((ILigne<?>) gd).getValueString(nom);
		if (gd instanceof GroupData)
			return ((GroupData) gd).getValueString(nom);
		return null;
	}

	private static String valeur(IFormatable gd, int i) {
		if (gd instanceof ILigne)
			return ((ILigne<?>) gd).getValueString(i);
		if (gd instanceof GroupData)
			return i >= 0 && i < ((GroupData) gd).size() ? ((GroupData) gd).getValue(i) : null;
		return null;
	}
}
