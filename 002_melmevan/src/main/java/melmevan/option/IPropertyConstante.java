/*
 * Collects string constants; the explicit public static final modifiers restate what every
 * interface field already is. Unlike IOptionConstante, it extends no other interface, and most
 * values are lowercase or camelCase.
 */
package melmevan.option;

public interface IPropertyConstante {
	
	
	/**
	 * Some names differ from their values: PROP_910_GEN holds "9105" and PROP_910_CTRL holds
	 * "9105ctrl".
	 */
	public static final String PROP_B20_GEN = "B20";
	public static final String PROP_910_GEN = "9105";
	public static final String PROP_B20_CTRL = "B20ctrl";
	public static final String PROP_910_CTRL = "9105ctrl";
	public static final String PROP_REGLE_NABM="reglenabm";
	public static final String PROP_MODE="mode";
	public static final String PROP_ORDRE="ordreSaisie";
	public static final String PROP_DATE="ordreDate";
	public static final String PROP_SPLIT_EXO="splitExo";
	public static final String PROP_CCAM="ccam";
	/**
	 * PROP_CCAM_MODIFIABLE and MODIFIABLE both hold "modifiable", so either name yields the same
	 * string.
	 */
	public static final String PROP_CCAM_MODIFIABLE="modifiable";
	public static final String PROP_CCAM_DEFAULT_SEL="selection"; 
	public static final String PROP_DEP="departement";
	/**
	 * These four values end in ".txt", unlike the rest.
	 */
	public static final String PROP_FSE = "fse.txt";
	public static final String PROP_LOTFSE = "lotfse.txt";
	public static final String PROP_LOTDRE = "lotdre.txt";
	public static final String PROP_B2 = "b2.txt";
	public static final String PROP_NOLOTAUTO = "noLotAuto";
	public static final String PROP_NOQUITTANCEAUTO = "noQuittanceAuto";
	public static final String PROP_ZCC_AUTO = "zccAuto";
	public static final String PROP_BALTAMPON = "bal_tampon";
	public static final String PROP_VERSION = "version";
	public static final String PROP_OCT = "oct";
	public static final String PROP_DUPLICATAFSE = "duplicatafse";
	public static final String EDITION_AUTO = "editionAuto";
	public static final String SORTANT_CMU_DROITS_SERVICE_AMO = "sortantCMUDroitsServiceAMO";
	public static final String PROP_TPC_ACS = "tpc_acs";
	public static final String PROP_TP_AMO = "tpamo";
	public static final String PROP_TP_AMO_ACTIVER = "activer";
	public static final String FIN = "fin";
	public static final String DEBUT = "debut";
	public static final String MODIFIABLE = "modifiable";
	/**
	 * ALERT and RESET end in an underscore, so text appended to them already has that separator.
	 */
	public static final String ALERT = "alert_";
	public static final String RESET = "reset_";
	public static final String ADD7_CONVENTION = "add7_convention";
	public static final String CSM_FLUX_CSM="flux_csm";
	public static final String PROP_INS = "ins";
	/**
	 * The only value containing dots.
	 */
	public static final String PROP_INS_COMMUN = "ins.identite.commun";
	public static final String PROP_FLUX_CFE = "flux_cfe";
	public static final String PROP_LOTFSE_SEQ = "lotfse_seq";
	public static final String PROP_LOTDRE_SEQ = "lotdre_seq";
}
