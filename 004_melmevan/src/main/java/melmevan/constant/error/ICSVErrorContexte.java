/*
 * Holds the string ids that name error contexts, such as the ids given to @ErrorContexteID on the
 * enums of ICSVErrorConstant, plus ids for input contexts like dialogue, text, date and list
 * zones. Every member is a public static final String built from literals or from other constants
 * here. That makes them compile-time constants, which is what lets annotation attributes use them.
 */
package melmevan.constant.error;

public class ICSVErrorContexte {

	/**
	 * Base segment id, reused as the prefix of the two GU ids below, so a change here changes them
	 * too.
	 */
	public static final String ERROR_CONTEXT_SEGMENT = "SEGMENT";
	/**
	 * Evaluates to "SEGMENT_DDRE_GU", and the next line to "SEGMENT_DADD_GU".
	 */
	public static final String ERROR_CONTEXT_GU_DDRE = ERROR_CONTEXT_SEGMENT + "_DDRE_GU";
	public static final String ERROR_CONTEXT_GU_DADD = ERROR_CONTEXT_SEGMENT + "_DADD_GU";
	public static final String ERROR_CONTEXT_FORMAT_NABM = "FORMAT_NABM";
	public static final String ERROR_CONTEXT_FORMAT_TAUX = "FORMAT_TAUX";
	public static final String ERROR_CONTEXT_FORMAT_COEFF = "FORMAT_COEFF";
	public static final String ERROR_CONTEXT_VALUE = "VALUE";
	public static final String ERROR_CONTEXT_DATEVALUE = "DATEVALUE";
	public static final String ERROR_CONTEXT_ENTENTE = "ENTENTE";
	public static final String ERROR_CONTEXT_CONTRAT = "CONTRAT";
	public static final String ERROR_CONTEXT_CONTRAT_IT = "CONTRAT_IT";
	public static final String ERROR_CONTEXT_REGLE_NIR = "NIR";
	public static final String ERROR_CONTEXT_ETAT_NABM = "NABM_ETAT";
	public static final String ERROR_CONTEXT_COEFF_NABM = "NABM_COEFF";
	public static final String ERROR_CONTEXT_EP_NABM = "NABM_EP";
	public static final String ERROR_CONTEXT_CONTROLE_NABM = "NABM_CONTROLE";
	public static final String ERROR_CONTEXT_NGAP = "NGAP_CONTROLE";
	public static final String ERROR_CONTEXT_NUJF = "NUJF_CONTROLE";
	/**
	 * The value follows the NABM_ pattern of the neighbouring ids even though the name has no
	 * CONTEXT part.
	 */
	public static final String ERROR_EXO_NABM = "NABM_EXO";
	public static final String ERROR_CONTEXT_MUT_ACS = "MUT_ACS";
	public static final String ERROR_CONTEXT_NUM_MUT = "NUM_MUT";
	public static final String ERROR_CONTEXT_ACTE_PRIX_UNITAIRE = "PRIX_UNITAIRE";
	/**
	 * The TOTA_ names in ICSVErrorDossierCas share this prefix in their names, but their values
	 * ("AMO", "PATIENT", ...) do not repeat it.
	 */
	public static final String ERROR_CONTEXT_TOTAL = "TOTA";
	public static final String ERROR_CONTEXT_COMPLETION = "COMPLETION";
	public static final String ERROR_CONTEXT_ORGANISME_AMC = "ORGANISME_AMC";

	/*
	 * Contexte de saise
	 */
	public static final String ERROR_SAISIE_DIALOGUE = "DIALOGUE";
	public static final String ERROR_SAISIE_ZONETEXTE = "ZONETEXTE";
	public static final String ERROR_SAISIE_ZONEDATE = "ZONEDATE";
	public static final String ERROR_SAISIE_ZONELISTE = "ZONELISTE";

	public static final String ERROR_SAISIE_PARAMETRAGE_ACS = "PARAMETRAGE_ACS";

	public static final String ERROR_CONTEXT_ADR_IGNORE_AMO = "ADR_IGNORE_AMO";
	public static final String ERROR_CONTEXT_ADR_IGNORE_AMC = "ADR_IGNORE_AMC";
	public static final String ERROR_CONTEXT_PRESTA_ASSOC = "PRESTA_ASSOC";
}
