/*
 * Names the columns of the IDLABO table, groups them into two name lists and defines the licence
 * kinds; implementing types inherit these constants.
 */
package melmevan.constant;

public interface ILabo {


	
	

		public static final String IDLABO_DATEPRISEEFFET = "DatePriseEffet";
		public static final String IDLABO_DATEFINVALIDITE = "DateFinValidite";
		
		public static final String IDLABO = "IDLABO";
		public static final String IDLABO_IDLABO = "IDLabo";
		public static final String IDLABO_LIBELLE = "Libelle";
		public static final String IDLABO_VOLUMEAUTORISE = "VolumeFSEAutorise";
		public static final String IDLABO_LICENCE = "Lkey";

		public static final String IDLABO_NUMIDFACTPS = "NumIDFactPS";
		public static final String IDLABO_CLENUMIDFACTPS = "CleNumIDFactPS";
		
		public static final String IDLABO_CODEAGREMENT = "CodeAgrement1";
		public static final String IDLABO_CODECONVENTIONNEL = "CodeConventionnel";
		public static final String IDLABO_CODESPECIALITE = "CodeSpecialite";
		public static final String IDLABO_CODEZONETARIFAIRE = "CodeZoneTarifaire";
		public static final String IDLABO_CODEZONEIK = "CodeZoneIK";
		

		/**
		 * BLOC_IDLABO leaves out the IDLabo key itself. BLOC_PSLABO holds PS identifiers and codes
		 * whose text is the same as the matching SITPS_* names in IPS.
		 */
		public static final String[] BLOC_IDLABO = {IDLABO_LIBELLE,IDLABO_VOLUMEAUTORISE,IDLABO_LICENCE,IDLABO_DATEPRISEEFFET,IDLABO_DATEFINVALIDITE} ;
		public static final String[] BLOC_PSLABO = 
            	{IDLABO_NUMIDFACTPS,IDLABO_CLENUMIDFACTPS,IDLABO_CODEAGREMENT
						,IDLABO_CODECONVENTIONNEL,IDLABO_CODESPECIALITE,IDLABO_CODEZONETARIFAIRE,IDLABO_CODEZONEIK} ;

        /**
         * For all four licence kinds, toString returns the same text as the constant name, so
         * name() and toString() agree.
         */
        public enum TYPE_LICENCE {
                CLE("CLE"), CNDA("CNDA"), DEMO("DEMO"), TEST("TEST");
                String type;
                TYPE_LICENCE(String t) { type = t; };
                @Override
                public String toString() { return type; }
        }
}
