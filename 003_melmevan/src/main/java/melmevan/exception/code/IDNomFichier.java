package melmevan.exception.code;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Ligne de ./message/ids.csv : identifiant;valeur;nom. Le nom remplace {identifiant} dans un message d'erreur quand les
 * chiffres variables du code valent valeur (hexadécimal).
 */
public class IDNomFichier
{
	@BindingCSV(0)
	private String	id;

	@BindingCSV(1)
	private String	valeur;

	@BindingCSV(2)
	private String	nom;

	public String getId()
	{
		return id;
	}

	public String getValeur()
	{
		return valeur;
	}

	public String getNom()
	{
		return nom;
	}
}
