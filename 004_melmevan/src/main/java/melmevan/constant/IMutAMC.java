/*
 * Names the columns of the MUT_AMC table, lists them for storage and display, and defines the
 * organisme-type and management-type codes returned by toString.
 */
package melmevan.constant;

public interface IMutAMC {

	public static final String MUT_AMC = "MUT_AMC"; 
	public static final String MUT_AMC_NUMORGANISME = "NumOrganisme"; 
	public static final String MUT_AMC_LIBELLE = "Libelle"; 
	public static final String MUT_AMC_TYPECONTRAT = "TypeContrat"; 
	public static final String MUT_AMC_TYPEMUT = "TypeMut"; 
	public static final String MUT_AMC_TYPEGESTION = "TypeGestion"; 
	public static final String MUT_AMC_DATEDEBUTVALIDITE = "DateDebutValidite"; 
	public static final String MUT_AMC_DATEFINVALIDITE = "DateFinValidite"; 
	
	/**
	 * BLOC_MUT_AMC leaves out NumOrganisme and both validity dates. SHOW_MUT_AMC is the same list
	 * with NumOrganisme added first.
	 */
	public static final String[] BLOC_MUT_AMC = {MUT_AMC_LIBELLE,MUT_AMC_TYPECONTRAT,MUT_AMC_TYPEMUT,MUT_AMC_TYPEGESTION};
	public static final String[] SHOW_MUT_AMC = {MUT_AMC_NUMORGANISME,MUT_AMC_LIBELLE,MUT_AMC_TYPECONTRAT,MUT_AMC_TYPEMUT,MUT_AMC_TYPEGESTION};

	/**
	 * INCONNU here and INCONNUE in MUT_AMC_GESTION both use "I", so a lone code does not tell
	 * which enum it belongs to.
	 */
	public enum MUT_AMC_TYPE { 
		MUT("M"), AMC("C"), INCONNU("I");
		private MUT_AMC_TYPE(String n) { name = n; }
		String name;
		public String toString() { return name; }
	}
	public static final String SORTANT_CMU = "55555551";

	public enum MUT_AMC_GESTION { 
		UNIQUE("U"), SEPAREE("S"), INCONNUE("I");
		private MUT_AMC_GESTION(String n) { name = n; }
		String name;
		public String toString() { return name; }
	}

}
