/*
 * Collects command names shared by the request builders, adding to those inherited from
 * IRequeteDbCommon. Each is a "Group^Name" string, most of them prefixed with "row:". DbRequetePS
 * and DbRequeteVitale pass some of these to RequeteParametree or Parametre.buildRequete and return
 * others unchanged.
 */
package melmevan.util.requete.db;

/**
 * Interface fields are implicitly public static final, so every name here is a compile-time
 * constant usable from any implementing or importing class.
 */
public interface IRequeteDb extends IRequeteDbCommon {
	String ROW_CONFIG_GET_VAR_CONFIG = "row:Config^GetVar_Config";
	String ROW_JOUR_FERIE_GET_JOUR_FERIE = "row:JourFerie^GetJourFerie";
	String JOUR_FERIE_CHECK_JOUR_FERIE = "JourFerie^CheckJourFerie";
	String ROW_PS_GET_CERTIFICAT_PS = "row:PS^GetCertificatPS";
	String ROW_PS_GET_PRESC = "row:PS^GetPresc";
	/**
	 * Read by DbRequetePS.getExec_Cmd with the V_PS_GET_PARAM set.
	 */
	String ROW_PS_GET_EXEC = "row:PS^GetExec";
	String ROW_PS_GET_EXEC_LABO = "row:PS^GetExecLabo";
	/**
	 * DbRequetePS holds a private constant with this same text and builds getZoneTarif_Cmd from
	 * that one.
	 */
	String ROW_PS_GET_ZONE_TARIF = "row:PS^GetZoneTarif";
	/**
	 * DbRequetePS returns this name on its own and also builds it with LocalisationPS and Libelle
	 * parameters.
	 */
	String ROW_PS_GET_LOCALISATION = "row:PS^GetLocalisation";
	String ROW_PS_GET_LOCALISATIONLABO = "row:PS^GetLocalisationLabo";
	String ROW_VITALE_GET_BENE = "row:Vitale^GetBene";
	String ROW_VITALE_GET_GROUPE_BENE = "row:Vitale^GetGroupeBene";
	String ROW_VITALE_GET_GROUPE_BENE_DATE = "row:Vitale^GetGroupeBeneDate";
	String ROW_VITALE_GET_HISTO_ASSU_BENE = "row:Vitale^GetHisto_AssuBene";
	/**
	 * Unlike most names here, this one has no "row:" prefix, as with the check, Traitement search
	 * and convention search names.
	 */
	String VITALE_UPDATE_CARTE_VITALE = "Vitale^UpdateCarteVitale";
	String ROW_VITALE_GET_REQ_ADR = "row:Vitale^GetReqADR";
	String ROW_NABM_GET_REGLE_MUT_NABM = "row:NABM^GetRegleMutNABM";
	String ROW_NABM_GET_REGLE_ACTE_NABM = "row:NABM^GetRegleActeNABM";
	String ROW_NABM_GET_CODE_NABM = "row:NABM^GetCodeNABM";
	String ROW_NABM_GET_CODE_NABM_EXTEND = "row:NABM^GetCodeNABMExtend";
	String ROW_CODE_PRESTATION_GET_CODE_PRESTATION = "row:CodePrestation^GetCodePrestation";
	String RQ_ROW_CODE_PRESTATION_GET_CODE_PRESTATION_ASSOC = "row:CodePrestation^GetCodePrestationAssoc";
	String RQ_ROW_CODE_PRESTATION_GET_GROUPEFONCT = "row:CodePrestation^GetGroupeFonct";
	String ROW_CODE_SITUATION_GET_CHOIX_CODE_SITUATION = "row:CodeSituation^GetChoixCodeSituation";
	String ROW_TRAITEMENT_CODE_SITUATION_SEARCH_ALL_PARAM = "TraitementCodeSituation^SearchTauxCodeSituationAllParam";
	String ROW_TRAITEMENT_CODE_SITUATION_CHECK_ALL_PARAM = "TraitementCodeSituation^CheckTauxCodeSituationAllParam";
	String ROW_TRAITEMENT_TARIF_AMO_SEARCH_TARIF_RB_AMO = "row:TraitementTarif_AMO^SearchTarifRbAMO";
	String ROW_TRAITEMENT_TARIF_AMO_SEARCH_MAJO_COMPL_AMO = "row:TraitementTarif_AMO^SearchMajoComplAMO";
	String ROW_TARIF_AMO_GET_MAJO_RB_INT_AMO = "row:Tarif_AMO^GetMajo_rb_int_AMO";
	String RQ_ROW_FORMULE_AMC_GET_PARAMETRE_AMC = "row:FormuleAMC^GetParametreAMC";
	String ROW_CONVENTION_GETCONV = "row:Convention^GetConvention";
	String ROW_CONVENTION_GETCORRESP = "row:Convention^GetCorrespondance";
	String ROW_CONVENTION_GETREGROUP = "row:Convention^GetRegroupement";
	String CONVENTION_SEARCH_UNIQUE = "TraitementConvention^SearchConventionGestionUnique";
	String CONVENTION_SEARCH_SEPAREE = "TraitementConvention^SearchConventionGestionSeparee";
	String ROW_AMO_GET_AMO = "row:AMO^GetAMO";
	String ROW_AMO_GET_AMODEST = "row:AMO^GetAMODest";
	String ROW_MUTAMC_GETMUTAMC = "row:MutAMC^GetMutAMC";
	String ROW_FORMULE_AMC_GET_FORMULE_AMC = "row:FormuleAMC^GetFormuleAMC";
	/**
	 * getLieuNaiss_Cmd uses this base name and sends TypeLieu as a separate parameter.
	 */
	String ROW_VITALE_GET_LIEU_NAISS = "row:Lieu^GetLieuNaiss";
	/**
	 * This and the next constant append "^TypeLieu=C" or "^TypeLieu=P" to the same base name,
	 * fixing the type inside the name.
	 */
	String ROW_VITALE_GET_LIEU_NAISS_COMMUNE = "row:Lieu^GetLieuNaiss^TypeLieu=C";
	String ROW_VITALE_GET_LIEU_NAISS_PAYS = "row:Lieu^GetLieuNaiss^TypeLieu=P";
}
