/*
 * Names the columns of the PS tables FONCTPS, IDPS, SITPS and ZONE_TARIF, plus two localisation
 * columns, and gathers each table's names into BLOC_* lists. It also defines the codes for PS
 * category, national identifier type and structure identifier type. IFormatConstant extends this
 * interface and repeats many of these names as literals.
 */
package melmevan.constant;

public interface IPS {
	  
	// =================
	// Le PS
	// =================

	static final String FONCTPS="FONCTPS";
		
			/**
			 * These names belong to the FONCTPS table declared just above; the deeper indentation
			 * marks that grouping only.
			 */
			static final String FONCTPS_CATEGORIEPS="CategoriePS";
			static final String FONCTPS_SOUSCATEGORIEPS ="SousCategoriePS";
		
			static final String FONCTPS_GROUPIDPS ="GroupIDPS";
			static final String FONCTPS_SITIDPS="SitIDPS";
			static final String FONCTPS_CHAMPIDPS ="ChampIDPS";

			static final String FONCTPS_DROITSESSION="DroitSession";
			static final String FONCTPS_NUMLICENSE="NumLicense";
			static final String FONCTPS_CONDITION_EXERCICE = "ConditionExercice";
			static final String FONCTPS_NUMRPPS="NumRPPS";
			static final String FONCTPS_CLENUMRPPS ="cleNumRPPS";
			static final String FONCTPS_LOCALISATION ="Localisation";
			static final String FONCTPS_ID="Id";
			static final String FONCTPS_IK ="Ik";
			static final String FONCTPS_AUTORISATIONDEPL="AutorisationDepl";

			/**
			 * Written with literals instead of the constants above. Its 14 entries follow the
			 * constants' declaration order, so adding or renaming a column means updating both
			 * places.
			 */
			static final String[]BLOC_FONCTPS={"CategoriePS"	,"SousCategoriePS"	,"GroupIDPS"	,"SitIDPS"	,"ChampIDPS"	,
	"DroitSession"	,"NumLicense"	,"ConditionExercice"	,"NumRPPS"	,"cleNumRPPS"	,
	"Localisation"	,"Id"	,"Ik"	,"AutorisationDepl"};

	static final String IDPS = "IDPS";

		static final String IDPS_TYPECPS="TypeCPS";
		static final String IDPS_TYPEIDNAT = "TypeIDNat";
		static final String IDPS_NUMIDNAT = "NumIDNat";
		/**
		 * Spelled "CleNumIdNat", with lowercase "d" in "Id", while the number column is
		 * "NumIDNat". Copy the exact text.
		 */
		static final String IDPS_CLENUMIDNAT = "CleNumIdNat";
		static final String IDPS_CODECIVILITE = "CodeCivilite";
		static final String IDPS_NOM = "NomPS";
		static final String IDPS_PRENOM = "PrenomPS";
		static final String[] BLOC_IDPS = {IDPS_TYPECPS,IDPS_TYPEIDNAT,IDPS_NUMIDNAT,IDPS_CLENUMIDNAT,IDPS_CODECIVILITE,IDPS_NOM,IDPS_PRENOM};
		/**
		 * A subset of BLOC_IDPS without TypeCPS and CodeCivilite.
		 */
		static final String[] BLOC_IDPS_MAN = {IDPS_TYPEIDNAT,IDPS_NUMIDNAT,IDPS_CLENUMIDNAT,IDPS_NOM,IDPS_PRENOM};
			
	static final String SITPS = "SITPS";
			static final String SITPS_NUMSITUATION = "NumSituation"; 
			static final String SITPS_MODEEXERCICE = "ModeExercice"; 
			static final String SITPS_STATUTEXERCICE = "StatutExercice"; 
			static final String SITPS_SECTEURACTIVITE = "SecteurActivite"; 
			static final String SITPS_TYPEIDSTRUCTURE = "TypeIDStructure"; 
			static final String SITPS_NUMIDSTRUCTURE = "NumIDStructure"; 
			static final String SITPS_CLENUMIDSTRUCTURE = "CleNumIDStructure"; 
			static final String SITPS_RAISONSOCIALESTRUCTURE = "RaisonSocialeStructure"; 
			static final String SITPS_NUMIDFACTPS = "NumIDFactPS";
			static final String SITPS_CLENUMIDFACTPS = "CleNumIDFactPS";
			static final String SITPS_NUMIDPSREMPLACANT = "NumIDPSRemplacant";
			static final String SITPS_CLENUMIDPSREMPLACANT = "CleNumIDPSRemplacant";
			static final String SITPS_CODECONVENTIONNEL = "CodeConventionnel";
			static final String SITPS_CODESPECIALITE = "CodeSpecialite";
			static final String SITPS_CODEZONETARIFAIRE = "CodeZoneTarifaire";
			static final String SITPS_CODEZONEIK = "CodeZoneIK";
			static final String SITPS_CODEAGREMENT1 = "CodeAgrement1";
			/**
			 * "Codeagrement2" and "Codeagrement3" have a lowercase a, unlike "CodeAgrement1". Copy
			 * the exact text.
			 */
			static final String SITPS_CODEAGREMENT2 = "Codeagrement2";
			static final String SITPS_CODEAGREMENT3 = "Codeagrement3";
			static final String SITPS_SIGNERFACT = "HabilitationSignerFact";
			static final String SITPS_SIGNERLOT= "HabilitationSignerLot";

	/**
	 * Lists all 21 SITPS_* constants, in their declaration order.
	 */
	public static final String[]BLOC_SITPS={SITPS_NUMSITUATION,SITPS_MODEEXERCICE,SITPS_STATUTEXERCICE,
			SITPS_SECTEURACTIVITE,
			SITPS_TYPEIDSTRUCTURE,SITPS_NUMIDSTRUCTURE,SITPS_CLENUMIDSTRUCTURE,SITPS_RAISONSOCIALESTRUCTURE,
			SITPS_NUMIDFACTPS,SITPS_CLENUMIDFACTPS,SITPS_NUMIDPSREMPLACANT,SITPS_CLENUMIDPSREMPLACANT,
			SITPS_CODECONVENTIONNEL,SITPS_CODESPECIALITE,SITPS_CODEZONETARIFAIRE,SITPS_CODEZONEIK,
			SITPS_CODEAGREMENT1,SITPS_CODEAGREMENT2,SITPS_CODEAGREMENT3,
			SITPS_SIGNERFACT,SITPS_SIGNERLOT
			};

    /**
     * The ZONE_TARIF names are the same strings as the SITPS and ILabo ones, plus Libelle.
     */
    static final String ZONE_TARIF = "ZONE_TARIF";
		static final String ZONE_TARIF_CODESPECIALITE= "CodeSpecialite";
		static final String ZONE_TARIF_CODECONVENTIONNEL= "CodeConventionnel";
		static final String ZONE_TARIF_CODEZONETARIFAIRE= "CodeZoneTarifaire";
		static final String ZONE_TARIF_LIBELLE= "Libelle";


	/**
	 * FORMAT_PS_LOCALISATION in IFormatConstant refers to these two columns as literals.
	 */
	static final String LOCALISATION_CODEDEPARTEMENT = "CodeDepartement";
	static final String LOCALISATION_CODELIEUEXERCICE = "CodeLieuExercice";
	
	public enum CATPS { EXECUTANT("E"),PRESCRIPTEUR("P");
	String catps;
	CATPS(String s1) { catps=s1; }
	@Override
	public String toString() { return catps; } }

	/**
	 * getType and toString return the same code. ADELI through CABINET_RPPS_EMPLOYE use "0" to
	 * "6", and RPPS uses "8".
	 */
	public enum TYPE_IDNAT{
		
		ADELI("0"),
		ADELI_EMPLOYE("1"),
		DRASS("2"),
		FINESS_EMPLOYE("3"),
		SIREN_EMPLOYE("4"),
		SIRET_EMPLOYE("5"),
		CABINET_RPPS_EMPLOYE("6"),
		RPPS("8");
		
		String type;
		public String getType() {
			return type;
		}
		TYPE_IDNAT(String s){
			this.type=s;
		}
		@Override
	    public  String toString() { return type; } 
		}
		
	/**
	 * Codes differ from TYPE_IDNAT for similar names: both ADELI values are "0", but FINESS is "1"
	 * here while FINESS_EMPLOYE is "3" there, so the two enums are not interchangeable.
	 */
	public enum TYPE_NUMID_STRUCTURE{
		
		ADELI("0"),
		FINESS("1"),
		SIREN("2"),
		SIRET("3"),
		CABINET_RPPS("4");
		
		String type;
		public String getType() {
			return type;
		}
		TYPE_NUMID_STRUCTURE(String s){
			this.type=s;
		}
		
		@Override
	    public  String toString() { return type; } 
	}
	
	public static final String[] listeNumIdFactTest = {"00","99"};
	static final String DOM97 = "97" ;
}
