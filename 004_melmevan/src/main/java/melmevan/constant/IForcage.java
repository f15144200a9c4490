package melmevan.constant;

/**
 * Forçages : type des données forcées et complément de type qui distingue deux forçages d'un même
 * champ.
 */
public interface IForcage {

	enum FORCAGE_DTYPE {
		VALEUR, PERIODE_SSV, DATE_SSV
	}

	/**
	 * Le code (toString) complète la clé table:colonne d'un forçage ; sans complément il est vide.
	 */
	enum TYPEFORC_COMPL {
		AUCUN(""), CMUC("CMUC");

		String code;

		TYPEFORC_COMPL(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}
}
