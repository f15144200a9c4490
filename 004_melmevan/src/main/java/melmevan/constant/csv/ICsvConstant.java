package melmevan.constant.csv;

import melmevan.filemanager.annotation.Name;
import melmevan.table.IName;

/**
 * Colonnes attendues des listes CSV : une énumération par liste, nommée par @Name comme la liste
 * (ICsvFile sans le préfixe "csv:"), les constantes dans l'ordre des colonnes.
 */
public interface ICsvConstant {

	@Name("ConventionPS")
	enum ConventionPS implements IName {
		CodeConvention, Libelle;

		@Override
		public String getName() {
			return name();
		}
	}

	/**
	 * Définitions des forçages (ForcageDef) : un champ forcé, sa table, ses colonnes et le type des
	 * données forcées.
	 */
	@Name("Forcages")
	enum Forcages implements IName {
		CodeInterne, IDChamp, NomTable, NomColonnes, TypeForcage, TypeForcageCompl;

		@Override
		public String getName() {
			return name();
		}
	}
}
