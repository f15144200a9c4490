/*
 * Gathers string constants, most prefixed OPTION_, as interface fields; each is implicitly public
 * static final, and the constants of ISessionConstante are inherited. IOption extends this
 * interface, so its implementers see every constant by simple name.
 */
package melmevan.option;

public interface IOptionConstante extends ISessionConstante
{
    String OPTION_OCT = "OCT";
    String OPTION_FSEENRICH = "FSEenrichi";
    String OPTION_OCT_NUMDEST = "OCT_NUMDEST";
    String OPTION_OCT_TYPEDEST = "OCT_TYPEDEST";
    String OPTION_OCT_APPLI = "OCT_APPLI";
    String OPTION_OCT_MODETRANS = "OCT_MODETRANS";
    String OPTION_OCT_ADR = "OCT_ADR";
    String OPTION_CDC = "CDC";
    String OPTION_PMSS = "PMSS";
    String OPTION_MIN_B20 = "MinB20";
	String OPTION_BOOT_TIME = "BootTime";
	String OPTION_BUILD_TIME = "moduleDate";
	String OPTION_VERSION = "moduleVersion";
	String OPTION_CURRENT_DATE = "CurrentDate";
    String OPTION_SMG_ORGANISMEAMO = "SMG_ORGANISMEAMO";
    String OPTION_STS = "STS";
	String OPTION_CCAM = "CCAM";
	String OPTION_NUMFACT = "NUMFACT";
	String OPTION_BNUIT = "BNUIT";
	String OPTION_BDIM = "BDIM";
	String OPTION_NBR_JOUR_FERIE_ANNEE = "NbrJourFerieAnnee";
	String OPTION_NBR_JOUR_FERIE = "NbrJourFerie";
    String OPTION_NBR_EXECUTANT = "NbrExecutant";
    String OPTION_NBR_SESSION_USER = "NbrSessionUser";
	String OPTION_UPDATE = "Update";
    String OPTION_TP_ACS = "TP_ACS";
    /**
     * Values may differ from constant names, e.g. OPTION_SYSAMO holds "SysAMO_TP" and
     * OPTION_SYS_AMO_CONF holds "SYS_AMO_TP_CONF", so a search by value must use the string, not
     * the name.
     */
    String OPTION_SYSAMO = "SysAMO_TP";
    String OPTION_TYPEEMETTEUR = "TypeEmetteur";
	String OPTION_NUMEMETTEUR = "NumEmetteur";
    String OPTION_ZONEMESSAGE = "ZoneMessage";
	String OPTION_LPS_INSTANCE = "instanceLPS";
	String OPTION_LPS_NOM = "nomLPS";
	String OPTION_LPS_VERSION = "versionLPS";
	String OPTION_SUPPORT_TLS = "SupportTLS";
	String OPTION_LPS_EDITEUR = "nomEditeur";
	String OPTION_LPS_AGREMENT = "numAgrement";
    /**
     * These six carry no OPTION_ prefix and their values are capitalized words; MODIFIABLE here is
     * "Modifiable" while IPropertyConstante.MODIFIABLE is "modifiable", so a type implementing
     * both interfaces must qualify that name.
     */
    String OPTION = "Option";
    String TYPE = "Type";
    String HORODATAGE = "Horodatage";
    String MODIFIABLE = "Modifiable";
    String VALEUR = "Valeur";
	String SESSION = "Session";
    String OPTION_VERSION_DB = "VERSION_DB";
    String OPTION_CORRECTION_DB = "CORRECTION_DB";
    String OPTION_COMPTEURFSE = "COMPTEURFSE";
    String OPTION_COMPTEURB2 = "COMPTEURB2";
    String OPTION_MASQUER_STS = "MasquerDiagnosticSTS";
    String OPTION_BALPS = "BalPS";
    String OPTION_FICHIERNORME = "fichiernorme";
	String OPTION_EXPORT_ADR = "ExportADR";
    String OPTION_MODE_ADR = "ModeAppelADR";
    String OPTION_ADRI_NO_APPEL_AUTO = "noADRIAuto";
    String OPTION_CPAM_PS = "CPAM_PS";
	String OPTION_AMO_DELAI_RB = "AMO_DELAI_RB";
    String OPTION_SYS_AMO_CONF ="SYS_AMO_TP_CONF";
    String OPTION_CSM_BAL_PS ="CSMBalPS";
    String OPTION_CSM_DESTINATAIREB2 ="CSMDestinataireB2";
    String OPTION_CSM_CONTENTDESCRB2 ="CSMContentDescrB2";
    String OPTION_RECH_INS = "RechINS";
    String OPTION_INS_COMMUN = "INSCommun";


}
