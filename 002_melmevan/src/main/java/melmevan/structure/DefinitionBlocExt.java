package melmevan.structure;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Définition d'un champ d'un bloc de données, lue d'une ligne de ./config/groupe&lt;n&gt;.csv : identifiant;type;longueur
 * maximale.
 */
public class DefinitionBlocExt
{
	@BindingCSV(0)
	private String		id;

	@BindingCSV(1)
	private TypeData	type;

	@BindingCSV(2)
	private int			lgmax;

	public String getId()
	{
		return id;
	}

	public TypeData getType()
	{
		return type;
	}

	public int getLgmax()
	{
		return lgmax;
	}
}
