package melmevan.exception.code;

import melmevan.filemanager.annotation.BindingCSV;

import java.util.ArrayList;

/**
 * Ligne de ./message/galss.csv ou ssv.csv : code;message. Le code s'écrit en 4 chiffres hexadécimaux, x pour un chiffre
 * quelconque (F6x2 couvre F602 à F6F2). Le message peut citer {identifiant} d'ids.csv : il est remplacé par le nom
 * associé à la valeur des chiffres x du code, ou par cette valeur si ids.csv n'a pas de nom pour elle.
 */
public class ErreurDonne
{
	@BindingCSV(0)
	private String	code;

	@BindingCSV(1)
	private String	message;

	/**
	 * @return vrai si le code de la ligne couvre c
	 */
	public boolean code(int c)
	{
		String h = String.format("%04X", c);
		String p = code.trim().toUpperCase();
		if (p.length() != h.length())
		{
			return false;
		}
		for (int i = 0; i < p.length(); i++)
		{
			if (p.charAt(i) != 'X' && p.charAt(i) != h.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @param c Code couvert par cette ligne
	 * @param ids Identifiants d'ids.csv
	 * @param idFiles Lignes d'ids.csv
	 * @return le message, les {identifiant} remplacés
	 */
	public String getMessage(int c, ArrayList<String> ids, ArrayList<IDNomFichier> idFiles)
	{
		String m = message == null ? "" : message;
		String h = String.format("%04X", c);
		StringBuilder v = new StringBuilder();
		for (int i = 0; i < h.length() && i < code.trim().length(); i++)
		{
			if (Character.toUpperCase(code.trim().charAt(i)) == 'X')
			{
				v.append(h.charAt(i));
			}
		}
		int valeur = v.length() == 0 ? -1 : Integer.parseInt(v.toString(), 16);
		for (String id : ids)
		{
			String key = "{" + id + "}";
			if (m.contains(key))
			{
				String nom = valeur < 0 ? "" : Integer.toHexString(valeur).toUpperCase();
				for (IDNomFichier f : idFiles)
				{
					if (id.equals(f.getId()) && valeur == hex(f.getValeur()))
					{
						nom = f.getNom();
						break;
					}
				}
				m = m.replace(key, nom);
			}
		}
		return m;
	}

	private static int hex(String s)
	{
		try
		{
			return Integer.parseInt(s.trim(), 16);
		}
		catch (RuntimeException e)
		{
			return -2;
		}
	}
}
