package melmevan.table.util;

import melmevan.util.IFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Adresse d'envoi des DRE à l'organisme complémentaire : les champs référencés mis bout à bout,
 * séparés par un espace, les champs vides omis.
 */
public class FormatDRE implements IFormat {

	private final String name;
	private final List<FormatElement> lst = new ArrayList<FormatElement>();

	public FormatDRE(String name) {
		this.name = name == null ? "" : name;
	}

	public FormatDRE addRef(String ref) {
		lst.add(new FormatElement(ref, FEnum.ref));
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String format(IFormatable data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (FormatElement e : lst) {
			String value = e.getValue(data);
			if (value != null && !value.isEmpty())
				sb.append(sb.length() > 0 ? " " : "").append(value);
		}
		return sb.toString();
	}

	@Override
	public String formatElement(int i, IFormatable data) {
		if (data == null || i >= lst.size())
			return "";
		String value = lst.get(i).getValue(data);
		return value == null ? "" : value;
	}
}
