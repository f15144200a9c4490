package melmevan.structure;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Définition d'un champ d'un bloc de données, lue d'une ligne de ./config/groupe&lt;n&gt;.csv : identifiant;type;longueur
 * maximale, et pour un champ répété son nombre de sous-champs et d'occurrences (vides : 0).
 */
public class DefinitionBlocExt
{
	@BindingCSV(0)
	private String		id;

	@BindingCSV(1)
	private TypeData	type;

	@BindingCSV(2)
	private int			lgmax;

	@BindingCSV(3)
	private int			nbSubField;

	@BindingCSV(4)
	private int			nbOccurence;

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

	/**
	 * @return le nombre de sous-champs qui suivent ce champ dans la définition, répétés getNbOccurence() fois
	 */
	public int getNbSubField()
	{
		return nbSubField;
	}

	public int getNbOccurence()
	{
		return nbOccurence;
	}
}
