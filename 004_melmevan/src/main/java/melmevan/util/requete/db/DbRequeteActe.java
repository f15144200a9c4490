/*
 * Builds the request commands and input tables for reference-data operations, each request named
 * by an "Entity^Operation" string. Requests come in two styles: a RequeteParametree created from
 * an enum class and an operation name, filled through add and turned into a string by
 * buildRequete, or Parametre objects taken from enum constants and joined by the static
 * Parametre.buildRequete. The *_TableIn methods return a one-line TableLocal whose header comes
 * from the ICodePrestation, ICodeContexte or ITarif_AMO constants. All members are static and hold
 * no mutable state. The *_Req methods hand back an unbuilt request that the caller fills and then
 * builds.
 */
package melmevan.util.requete.db;

import melmevan.constant.ICodeContexte;
import melmevan.constant.ICodePrestation;
import melmevan.constant.ITarif_AMO;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.StringUtils;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

public class DbRequeteActe {
	
    /**
     * Operation names in the form "Entity^Operation". The read operations in this class carry a
     * "row:" prefix, and these update and delete names do not.
     */
    private static final String TAUX_REMB_UPDATE_PROP = "CodePrestation^UpdateTauxRembProp";
    private static final String CODE_PRESTATION_UPDATE_CODE_PRESTATION = "CodePrestation^UpdateCodePrestation";
    private static final String CODE_PRESTATION_SUPPR_CODE_PRESTATION = "CodePrestation^SupprimerCodePrestation";
	private static final String CODE_PRESTATION_UPDATE_CODE_PRESTATION_ASSOC = "CodePrestation^UpdateCodePrestationAssoc";
    /**
     * Public, unlike the other operation names here; getCodeContexte_Cmd uses it too.
     */
    public static final String CODE_CONTEXTE_GET_CODE_CONTEXTE  = "row:CodeContexte^GetCodeContexte";
	private static final String CODE_CONTEXTE_UPDATE_CODE_CONTEXTE = "CodeContexte^UpdateCodeContexte";
	private static final String TARIF_AMO_UPDATE_TARIF_AMO_INT = "Tarif_AMO^UpdateTarif_rb_int_AMO";
	private static final String TARIF_AMO_SUPPR_TARIF_AMO_INT = "Tarif_AMO^SupprimerTarif_rb_int_AMO";
	private static final String TRAITEMENT_TARIF_AMO_UPDATE_TARIF_AMO = "TraitementTarif_AMO^UpdateTarifRbAMO";
	private static final String TRAITEMENT_TARIF_AMO_UPDATE_MAJO_AMO = "TraitementTarif_AMO^UpdateMajoComplAMO";
	public static final String NABM_UPDATE_CODE_NABM = "NABM^UpdateCodeNABM";
	public static final String NABM_UPDATE_ACTES_NABM = "Actes^UpdateActesNABM";
	
	/**
	 * Returns the request with no values added, so the caller adds V_NABM_UP_PARAM values and then
	 * calls buildRequete.
	 */
	public static RequeteParametree updateNABM_Req() {
		RequeteParametree req = new RequeteParametree(Enums.V_NABM_UP_PARAM.class, NABM_UPDATE_CODE_NABM);		
		return req;
	}

	public static RequeteParametree updateACTES_NABM_Req() {
		RequeteParametree req = new RequeteParametree(Enums.V_NABM_ACTES_UP_PARAM.class, NABM_UPDATE_ACTES_NABM);		
		return req;
	}
	
	/**
	 * Returns the GetCodePrestation request with no values added; getCodePrestation_Cmd below
	 * builds the same request with Actif already set.
	 */
	public static RequeteParametree getCodePrestation_Req() throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.CODE_PRESTATION_GET_PARAM.class, "row:CodePrestation^GetCodePrestation");		
		return req;
	}
	
	public static String getCodePrestation_Cmd(String actif) {
		RequeteParametree req = new RequeteParametree(Enums.CODE_PRESTATION_GET_PARAM.class, "row:CodePrestation^GetCodePrestation");
		// If add throws ParameterException, the stack trace is printed and buildRequete still runs
		// on whatever values were added before the failure.
		try {
			req.add(Enums.CODE_PRESTATION_GET_PARAM.Actif, actif);
		} catch (ParameterException e) {
			e.printStackTrace();
		}
		return req.buildRequete();
	}
	
	public static String getTarifAMO_Cmd(String actif) {
		RequeteParametree req = new RequeteParametree(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.class, "row:TraitementTarif_AMO^SearchTarifRbAMO");
		try {
			req.add(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.Actif, actif);
			// LocalisationPSTest is always the fixed value "TEST" here, whatever the caller
			// passes.
			req.add(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.LocalisationPSTest, "TEST");
		} catch (ParameterException e) {
			e.printStackTrace();
		}
		return req.buildRequete();
	}
	
	public static String getMajoAMO_Cmd(String actif) {
		RequeteParametree req = new RequeteParametree(Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.class, "row:TraitementTarif_AMO^SearchMajoComplAMO");
		try {
			req.add(Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.Actif, actif);
			req.add(Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.LocalisationPSTest, "TEST");
		} catch (ParameterException e) {
			e.printStackTrace();
		}
		return req.buildRequete();
	}

	/**
	 * Unlike the *_Cmd methods, this returns the filled request without building it, so a caller
	 * can add more parameters first. A failed add is printed and the remaining adds are skipped.
	 */
	public static RequeteParametree getTarifAMOActe_Req(String codeActe, String specialite, String actif) {
		RequeteParametree req = new RequeteParametree(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.class, "row:TraitementTarif_AMO^SearchTarifRbAMO");
		try {
			req.add(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.CodeActe, codeActe);
			req.add(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.CodeSpecialite, specialite);
			req.add(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.LocalisationPSTest, "TEST");
			req.add(Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.Actif, actif);
		} catch (ParameterException e) {
			e.printStackTrace();
		}
		return req;
	}

	public static String getCodeNABM_Cmd(String codeNabm, String propriete, String dateConsult) {
		// An empty code becomes "%", so codeNabm "" sends CodeActe "%", while "B123" is sent
		// unchanged. An empty property or date is sent as "".
		Parametre p1 = Enums.CODE_NABM_GET_PARAM.CodeActe.setParamValue(StringUtils.isEmpty(codeNabm) ? "%" : codeNabm);
		Parametre p2 = Enums.CODE_NABM_GET_PARAM.Propriete.setParamValue(StringUtils.isEmpty(propriete) ? "" : propriete);
		Parametre p3 = Enums.CODE_NABM_GET_PARAM.DateConsultation.setParamValue(StringUtils.isEmpty(dateConsult) ? "" : dateConsult);       
		return Parametre.buildRequete("row:NABM^GetCodeNABM", p1, p2, p3);
	}
	
	/**
	 * Same three parameters and defaults as getCodeNABM_Cmd; only the operation name differs,
	 * GetCodeNABMExtend instead of GetCodeNABM.
	 */
	public static String getCodeNABMExtend_Cmd(String codeNabm, String propriete, String dateConsult) {
		Parametre p1 = Enums.CODE_NABM_GET_PARAM.CodeActe.setParamValue(StringUtils.isEmpty(codeNabm) ? "%" : codeNabm);
		Parametre p2 = Enums.CODE_NABM_GET_PARAM.Propriete.setParamValue(StringUtils.isEmpty(propriete) ? "" : propriete);
		Parametre p3 = Enums.CODE_NABM_GET_PARAM.DateConsultation.setParamValue(StringUtils.isEmpty(dateConsult) ? "" : dateConsult);
		return Parametre.buildRequete("row:NABM^GetCodeNABMExtend", p1, p2, p3);
	}
	
	public static String getRegleMutNABM_Cmd(String codeRef, String dateConsult) {
		// The reference act is passed as given with no default; only the consultation date falls
		// back to "".
		Parametre p1 = Enums.REGLE_MUT_NABM_GET_PARAM.ActeReference.setParamValue(codeRef);
		Parametre p2 = Enums.REGLE_MUT_NABM_GET_PARAM.DateConsultation.setParamValue(StringUtils.isEmpty(dateConsult) ? "" : dateConsult);
		return Parametre.buildRequete("row:NABM^GetRegleMutNABM", p1, p2);
	}

	/**
	 * Unlike the *_Cmd methods above, a ParameterException from add propagates to the caller and
	 * no command is returned.
	 */
	public static String getRegleActeNabmCmd(String dateConsult) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.REGLE_ACTE_NABM_GET_PARAM.class, "row:NABM^GetRegleActeNABM");
		req.add(Enums.REGLE_ACTE_NABM_GET_PARAM.DateConsultation,dateConsult);  
		return req.buildRequete();
	}
			
	public static String searchMajoRbCompl_Cmd(String pk_fonctps, String specialite, String acteSupport, String complActe, String locActe, String dateConsult) throws ExceptionMelmevan {
		Parametre p1 = null, p2 = null;

		// All six parameters are set whatever the inputs, and none is defaulted when empty.
		p1 = Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.pk_FONCTPS.getParametre().setValue(pk_fonctps);
		p2 = Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.CodeSpecialite.getParametre().setValue(specialite);
		Parametre p3 = Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.CodeActeSupport.getParametre().setValue(acteSupport);
		Parametre p4 = Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.ComplementActe.getParametre().setValue(complActe);
		Parametre p5 = Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.DateConsultation.getParametre().setValue(dateConsult);
		// locActe fills the LocalisationPSTest parameter, which getMajoAMO_Cmd fixes to "TEST".
		Parametre p6 = Enums.SEARCH_MAJO_COMPL_AMO_GET_PARAM.LocalisationPSTest.getParametre().setValue(locActe);

		String cmd = Parametre.buildRequete("row:TraitementTarif_AMO^SearchMajoComplAMO", p1,p2,p3,p4,p5,p6);
		return cmd;
	}
	
	public static String searchTarifRbAMO_Cmd(String pk_fonctps, String specialite, String touteSpecialite, String codeInterne, String zt, String loc, String dateConsult, String codeconv) throws ExceptionMelmevan {
		// The establishment key is included only when non-empty: pk_fonctps "" leaves p1 null,
		// while "42" sets pk_FONCTPS to "42".
		Parametre p1 = StringUtils.isEmpty(pk_fonctps)  ? null : Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.pk_FONCTPS.getParametre().setValue(pk_fonctps);
		Parametre p2 = null, p3 = null, p4 = null, p5 = null, p6 = null;

		p3 = Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.CodeActe.getParametre().setValue(codeInterne);
		p4 = Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.ZoneTarifTest.getParametre().setValue(zt);
		p5 = Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.LocalisationPSTest.getParametre().setValue(loc);
		p6 = Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.DateConsultation.getParametre().setValue(dateConsult);
		Parametre p8 = Enums.SEARCH_TARIF_RB_AMO_GET_PARAM.TouteSpecialite.getParametre().setValue(touteSpecialite);

		// p1 and p2 can be null when handed to buildRequete, and the parameters are numbered
		// without a p7.
		String cmd = Parametre.buildRequete("row:TraitementTarif_AMO^SearchTarifRbAMO", p1,p2,p3,p4,p5,p6,p8);

		return cmd;
	}

	public static Table<?> creationCodePrestation_TableIn(String libelle, String typePrest, String typeNomenc, String codeGrGen, String codeGrDet, String grLibelle, String topCodageAff, String neccesitePresc,
			String necessiteCoeff, String coeffMin, String coeffMax, String compID, String compPS, String compQualiteBene,
			String ageMin, String ageMax, String compNatAssu, String compQualifDep, String compMaj, String topEP,
			String regroupementAuto) {

		// Liste des entetes complète
		String[] entete = ICodePrestation.BLOC_CODE_PRESTATION_FNC;
		// The header is the full column list from ICodePrestation.BLOC_CODE_PRESTATION_FNC.
		// createLine adds the single line, whose columns are then set by name.
		Table<?> tin_reponse = new TableLocal(entete);
		ILigne<?> lin = tin_reponse.createLine();
		lin.setValueString("Libelle", libelle);
		lin.setValueString("TypePrestation", typePrest);
		lin.setValueString("TypeNomenclature", typeNomenc);
		lin.setValueString("CodeGroupeGeneral", codeGrGen);
		lin.setValueString("CodeGroupeDetaille", codeGrDet);
		// This column name is formed by joining ICodePrestation.GROUPE_FONCT and
		// GROUPE_FONCT_LIBELLE rather than written as a literal.
		lin.setValueString(ICodePrestation.GROUPE_FONCT + ICodePrestation.GROUPE_FONCT_LIBELLE, grLibelle);
		lin.setValueString("TopCodageAffine", topCodageAff);
		lin.setValueString("NecessitePresc", neccesitePresc);
		lin.setValueString("NecessiteCoeff", necessiteCoeff);
		lin.setValueString("CoeffMin", coeffMin);
		lin.setValueString("CoeffMax", coeffMax);
		lin.setValueString("CompID", compID);
		lin.setValueString("CompPS", compPS);
		lin.setValueString("CompQualiteBene", compQualiteBene);
		lin.setValueString("AgeMin", ageMin);
		lin.setValueString("AgeMax", ageMax);
		lin.setValueString("CompNatAssu", compNatAssu);
		lin.setValueString("CompQualifDep", compQualifDep);
		lin.setValueString("CompMajoration", compMaj);
		lin.setValueString("TopEP", topEP);
		lin.setValueString("RegroupementAutorise", regroupementAuto);

		return tin_reponse;
	}

	/**
	 * Sends the effective date, the code list and the property to the UpdateTauxRembProp
	 * operation; codesPrestations is one string passed as a single parameter.
	 */
	public static String propRembCmd(String dateE, String codesPrestations, String propr) {
		Parametre p1 =  Enums.CODE_TAUX_PROP_UP_PARAM.DatePriseEffet.getParametre().setValue(dateE);
		Parametre p2 =  Enums.CODE_TAUX_PROP_UP_PARAM.CodesPrestation.getParametre().setValue(codesPrestations);
		Parametre p3 =  Enums.CODE_TAUX_PROP_UP_PARAM.Propriete.getParametre().setValue(propr);

		String cmd = Parametre.buildRequete(TAUX_REMB_UPDATE_PROP, p1,p2,p3);
		return cmd;
	}

	public static String creationCodePrestationCmd( String pk_CODE_PRESTATION, String CodeInterne, String codeOfficiel, String dateEffet, String codeAction){
		// Four parameters are sent, numbered from p2: internal code, official code, effective date
		// and action code.
		Parametre p2 =  Enums.CODE_PRESTATION_UP_PARAM.CodeInterne.getParametre().setValue(CodeInterne);
		Parametre p3 =  Enums.CODE_PRESTATION_UP_PARAM.CodeOfficiel.getParametre().setValue(codeOfficiel);
		Parametre p4 =  Enums.CODE_PRESTATION_UP_PARAM.DatePriseEffet.getParametre().setValue(dateEffet);
		Parametre p5 =  Enums.CODE_PRESTATION_UP_PARAM.CodeAction.getParametre().setValue(codeAction);

		String cmd = Parametre.buildRequete(CODE_PRESTATION_UPDATE_CODE_PRESTATION , p2,p3,p4,p5);

		return cmd;
	}
	
	public static String creationCodePrestationAssocCmd( String codeInterne, String dateEffet, String codeAction){
		Parametre p1 =  Enums.CODE_PRESTATION_ASSOC_UP_PARAM.CodeInterne.getParametre().setValue(codeInterne);
		Parametre p2 =  Enums.CODE_PRESTATION_ASSOC_UP_PARAM.DatePriseEffet.getParametre().setValue(dateEffet);
		// The action code comes from the CODE_PRESTATION_UP_PARAM enum, while the internal code
		// and date come from CODE_PRESTATION_ASSOC_UP_PARAM.
		Parametre p3 =  Enums.CODE_PRESTATION_UP_PARAM.CodeAction.getParametre().setValue(codeAction);
		
		String cmd = Parametre.buildRequete(CODE_PRESTATION_UPDATE_CODE_PRESTATION_ASSOC , p1,p2,p3);

		return cmd;
	}
		
	public static String getCodeContexte_Cmd(String codeInterne, String codePrestation, String dateConsultation) {
		Parametre p1 = Enums.CODE_CONTEXTE_GET_PARAM.CodeInterne.getParametre().setValue(codeInterne);
		Parametre p2 = Enums.CODE_CONTEXTE_GET_PARAM.CodePrestation.getParametre().setValue(codePrestation);
		Parametre p3 = Enums.CODE_CONTEXTE_GET_PARAM.DateConsultation.getParametre().setValue(dateConsultation); 
		String cmd = Parametre.buildRequete(CODE_CONTEXTE_GET_CODE_CONTEXTE, p1,p2,p3);

		return cmd;
	}

	public static String creationCodeContexteCmd(String codeAction){
		// The command carries only the operation name, with no parameters; codeAction is not put
		// into it.
		String cmd = Parametre.buildRequete(CODE_CONTEXTE_UPDATE_CODE_CONTEXTE);

		return cmd;
	}

	public static Table<?> creationCodeContexte_TableIn(String datePriseEffet, String codeContexte, String codesPrestation, String libelle,
			String tauxRb, String majorationrb, String plafond) {

		// Liste des entetes complète
		String[] entete = ICodeContexte.BLOC_CODE_CONTEXTE;
		// One line with columns from ICodeContexte.BLOC_CODE_CONTEXTE; the effective date goes
		// into DateDebutValidite.
		Table<?> tin_reponse = new TableLocal(entete);
		ILigne<?> lin = tin_reponse.createLine();
		lin.setValueString("DateDebutValidite", datePriseEffet);
		lin.setValueString("CodeContexte", codeContexte);
		lin.setValueString("CodesPrestations", codesPrestation);
		lin.setValueString("Libelle", libelle);
		lin.setValueString("TauxRb", tauxRb);
		lin.setValueString("MajorationRb", majorationrb);
		lin.setValueString("Plafond", plafond);
		return tin_reponse;
	}

	public static String updateTarifAmoIntCmd(String codeAction){
		// Built from the operation name alone, with no parameters.
		String cmd = Parametre.buildRequete(TARIF_AMO_UPDATE_TARIF_AMO_INT);

		return cmd;
	}
	
	public static Table<?> updateTarifAmoIntCmd_TableIn(String pk_tarif_amo, String typeTarif, String codeTarifInt, String speps, String sscatps, String acte, String codeAffine, String complActe, String refTA, String libelle,
			String libelleZone, String samediAutorise, String codeConv, String zt, String lieuExercice, String typeMontant, String pu, String montantP, String dateEffet){

		// Liste des entetes complète
		String[] entete = ITarif_AMO.BLOC_TARIF_AMO_INT;
		// One line with columns from ITarif_AMO.BLOC_TARIF_AMO_INT. The parameter acte fills
		// CodeOfficiel, codeTarifInt fills CodeInterne and dateEffet fills DateDebutValidite.
		Table<?> tin_reponse = new TableLocal(entete);
		ILigne<?> lin = tin_reponse.createLine();

		lin.setValueString("pk_TARIF_AMO", pk_tarif_amo);
		lin.setValueString("TypeTarif", typeTarif);
		lin.setValueString("CodeInterne", codeTarifInt);
		lin.setValueString("CodeSpecialite", speps);
		lin.setValueString("SousCategoriePS", sscatps);
		lin.setValueString("CodeOfficiel", acte);
		lin.setValueString("CodeAffine", codeAffine);
		lin.setValueString("ComplementActe", complActe);
		lin.setValueString("RefTA", refTA);
		lin.setValueString("Libelle", libelle);
		lin.setValueString("LibelleZone", libelleZone);
		lin.setValueString("SamediAutorise", samediAutorise);
		lin.setValueString("ConventionsAutorisees", codeConv);
		lin.setValueString("ZoneTarif", zt);
		lin.setValueString("CodeLieuExercice", lieuExercice);
		lin.setValueString("TypeMontant", typeMontant);
		lin.setValueString("PrixUnitaire", pu);
		lin.setValueString("MontantRbPourcentage", montantP);
		lin.setValueString("DateDebutValidite", dateEffet);
		return tin_reponse;
	}

	public static String supprimerTarif_Cmd() {
		// The only parameter sent is Actif, and it is always "0"; no key identifies a row in this
		// command.
		String actif="0";
		Parametre p1 =  Enums.V_TARIF_SUPPR_PARAM.Actif.getParametre().setValue(actif);
		String cmd = Parametre.buildRequete(TARIF_AMO_SUPPR_TARIF_AMO_INT, p1);
		return cmd;
	}
	
	public static String supprimerPrestation_Cmd() {
		String actif="0";
		// Same shape as supprimerTarif_Cmd: Actif is always "0" and is the only parameter, sent
		// here to the SupprimerCodePrestation operation.
		Parametre p1 =  Enums.V_CODE_PRESTATION_SUPPR_PARAM.Actif.getParametre().setValue(actif);
		String cmd = Parametre.buildRequete(CODE_PRESTATION_SUPPR_CODE_PRESTATION, p1);
		return cmd;
	}
	
	public static String creationTarifRbAmoCmd(String codeAction) {
        // Operation name only, with no parameters; codeAction is not used in the command.
        String cmd = Parametre.buildRequete(TRAITEMENT_TARIF_AMO_UPDATE_TARIF_AMO);
        return cmd;
	}
	
	public static String creationMajoRbAmoCmd(String codeAction) {
        // Operation name only, like creationTarifRbAmoCmd, but aimed at UpdateMajoComplAMO.
        String cmd = Parametre.buildRequete(TRAITEMENT_TARIF_AMO_UPDATE_MAJO_AMO);
        return cmd;
	}
	
	public static String getMajoIntCmd(String key) {
		// Selects by the pk_TARIF_AMO key alone; the overload below uses the same operation with
		// code, date and specialty instead.
		Parametre p1 = Enums.V_MAJO_RB_AMO_INT_GET_PARAM.pk_TARIF_AMO.getParametre().setValue(key);
		String cmd = Parametre.buildRequete("row:Tarif_AMO^GetMajo_rb_int_AMO", p1);
        return cmd;
	}
	
	/**
	 * Same request as the key-based overload, but selected by internal code, specialty and consultation date.
	 * p2, p3 and p4 are passed to buildRequete.
	 */
	public static String getMajoIntCmd(String codeMajo, String spe, String dateC) {
		Parametre p2 = Enums.V_MAJO_RB_AMO_INT_GET_PARAM.CodeInterne.getParametre().setValue(codeMajo);
		Parametre p3 = Enums.V_MAJO_RB_AMO_INT_GET_PARAM.DateConsultation.getParametre().setValue(dateC);
		Parametre p4 = Enums.V_MAJO_RB_AMO_INT_GET_PARAM.CodeSpecialite.getParametre().setValue(spe);
		String cmd = Parametre.buildRequete("row:Tarif_AMO^GetMajo_rb_int_AMO", p2, p3, p4);
		return cmd;
	}	
}
