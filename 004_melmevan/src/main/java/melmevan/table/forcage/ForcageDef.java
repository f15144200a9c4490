package melmevan.table.forcage;

import melmevan.filemanager.annotation.BindingCSV;

import java.util.ArrayList;
import java.util.List;

/**
 * Définition d'un forçage, une ligne de la liste "csv:Forcages" (colonnes de
 * ICsvConstant.Forcages, dans cet ordre).
 */
public class ForcageDef {

	/**
	 * Séparateur des colonnes de NomColonnes.
	 */
	public static final String SEPARATEUR_COLONNES = ",";

	@BindingCSV(0)
	String codeInterne;
	@BindingCSV(1)
	String idChamp;
	@BindingCSV(2)
	String nomTable;
	@BindingCSV(3)
	String nomColonnes;
	@BindingCSV(4)
	String typeForcage;
	@BindingCSV(5)
	String typeForcageCompl;

	public String getNomTable() {
		return nomTable;
	}

	/**
	 * Colonnes forcées, dans l'ordre de la définition ; aucune si NomColonnes est vide.
	 */
	public Iterable<String> getNomColonnes() {
		List<String> lst = new ArrayList<String>();
		if (nomColonnes != null) {
			for (String col : nomColonnes.split(SEPARATEUR_COLONNES)) {
				if (!col.trim().isEmpty())
					lst.add(col.trim());
			}
		}
		return lst;
	}

	/**
	 * Code du complément de type (IForcage.TYPEFORC_COMPL), vide sans complément.
	 */
	public String getTypeForcageCompl() {
		return typeForcageCompl == null ? "" : typeForcageCompl;
	}

	@Override
	public String toString() {
		return codeInterne + ":" + idChamp + ":" + nomTable + ":" + nomColonnes;
	}
}
