/*
 * Builds command strings for beneficiary, group, card-history, situation-code, ADR-request and
 * birthplace lookups, plus a few updates. Each static method turns its arguments into parameters
 * and returns the resulting string. It does so either with enum-made Parametre values passed to
 * Parametre.buildRequete, or by adding them to a RequeteParametree tied to one parameter enum.
 * getBene_Req is the exception and returns its request unbuilt. No state is kept between calls.
 */
package melmevan.util.requete.db;

import melmevan.constant.IINS;
import melmevan.exception.ParameterException;
import melmevan.util.StringUtils;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

public class DbRequeteVitale {

	/**
	 * Private, and used only by insertNewReqADR_Cmd.
	 */
	private static final String VITALE_INSERT_NEW_REQUETE_ADR = "Vitale^insertNewReqADR";
	/**
	 * Private, and used only by corrigerAge_Cmd.
	 */
	private static final String VITALE_CORRIGER_AGE_BENE = "Vitale^CorrigerAgeBene";

	/**
	 * Builds with a single Parametre keyed by pk_HISTO_ASSUBENE and, unlike most methods here,
	 * declares no checked exception.
	 */
	public static String getHisto_AssuBene_Cmd(String cleHisto) {
		Parametre p1 = Enums.HISTO_ASSUBENE_GET_PARAM.pk_HISTO_ASSUBENE.getParametre().setValue(cleHisto);
		return Parametre.buildRequete(IRequeteDb.ROW_VITALE_GET_HISTO_ASSU_BENE, p1);
	}

	/**
	 * getGroupBeneDate_Cmd below takes the same two arguments but uses its own parameter enum and
	 * the ROW_VITALE_GET_GROUPE_BENE_DATE name.
	 */
	public static String getGroupBene_Cmd(String pk_bene, String grp) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_GROUPE_BENE_GET_PARAM.class, IRequeteDb.ROW_VITALE_GET_GROUPE_BENE);
		req.add(Enums.V_GROUPE_BENE_GET_PARAM.pk_BENE, pk_bene);
		req.add(Enums.V_GROUPE_BENE_GET_PARAM.GroupeBene, grp);
		return req.buildRequete();
	}

	public static String getGroupBeneDate_Cmd(String pk_bene, String grp) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_GROUPE_BENE_DATE_GET_PARAM.class, IRequeteDb.ROW_VITALE_GET_GROUPE_BENE_DATE);
		req.add(Enums.V_GROUPE_BENE_DATE_GET_PARAM.pk_BENE, pk_bene);
		req.add(Enums.V_GROUPE_BENE_DATE_GET_PARAM.GroupeBene, grp);
		return req.buildRequete();
	}

	/**
	 * Returned unbuilt so the caller can add V_BENE_GET_PARAM values and call buildRequete itself.
	 */
	public static RequeteParametree getBene_Req() {
		RequeteParametree req = new RequeteParametree(Enums.V_BENE_GET_PARAM.class, IRequeteDb.ROW_VITALE_GET_BENE);
		return req;
	}

	/**
	 * Only DateConsultation is set on this update command.
	 */
	public static String updateCarteVitale_Cmd(String dateConsult) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.HISTO_ASSUBENE_UP_PARAM.class, IRequeteDb.VITALE_UPDATE_CARTE_VITALE);
		req.add(Enums.HISTO_ASSUBENE_UP_PARAM.DateConsultation, dateConsult);
		return req.buildRequete();
	}

	/**
	 * The three values are created in the order pk_BENE, CorrigerCarte, DateConsultation and
	 * passed to Parametre.buildRequete in that same order.
	 */
	public static String corrigerAge_Cmd(String pk_bene, String corrigerCarte, String dateConsult) throws ParameterException {
		Parametre p1 = Enums.CORR_AGE_BENE_PARAM.pk_BENE.getParametre().setValue(pk_bene);
		Parametre p2 = Enums.CORR_AGE_BENE_PARAM.CorrigerCarte.getParametre().setValue(corrigerCarte);
		Parametre p3 = Enums.CORR_AGE_BENE_PARAM.DateConsultation.getParametre().setValue(dateConsult);
		String cmd = Parametre.buildRequete(VITALE_CORRIGER_AGE_BENE, p1, p2, p3);
		return cmd;
	}

	public static String getchoixCodeSituation_Cmd(String codeSit, String dateConsult) throws ParameterException {
		Parametre p1 = Enums.CHOIX_CODE_SITUATION_GET_PARAM.CodeSituation.getParametre().setValue(codeSit);
		Parametre p2 = Enums.CHOIX_CODE_SITUATION_GET_PARAM.DateConsultation.getParametre().setValue(dateConsult);
		String cmd = Parametre.buildRequete(IRequeteDb.ROW_CODE_SITUATION_GET_CHOIX_CODE_SITUATION, p1, p2);
		return cmd;
	}

	/**
	 * pk_REQ_ADR is added as an empty string, so the built command carries that key with no value.
	 */
	public static String insertNewReqADR_Cmd() throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.REQ_ADR_UP_PARAM.class, VITALE_INSERT_NEW_REQUETE_ADR);
		req.add(Enums.REQ_ADR_UP_PARAM.pk_REQ_ADR, "");
		return req.buildRequete();
	}

	public static String getReqAdr_Cmd(String nirBene, String dateNaisBene, String rangNais, String dateRef, String dateJour, String source)
			throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_REQ_ADR_GET_PARAM.class, IRequeteDb.ROW_VITALE_GET_REQ_ADR);
		// An empty or "%" day becomes "%"; any other value gets "%" appended, so "abc" becomes
		// "abc%".
		String dateHeureReq = StringUtils.equalsInArray(dateJour, new String[] { "", "%" }) ? "%" : dateJour + "%";
		// The other five arguments are added as given, with no rewriting like the one applied to
		// dateJour.
		req.add(Enums.V_REQ_ADR_GET_PARAM.NIR, nirBene);
		req.add(Enums.V_REQ_ADR_GET_PARAM.DateNaissance, dateNaisBene);
		req.add(Enums.V_REQ_ADR_GET_PARAM.RangNaissance, rangNais);
		req.add(Enums.V_REQ_ADR_GET_PARAM.DateReference, dateRef);
		req.add(Enums.V_REQ_ADR_GET_PARAM.DateHeureRequeteADR, dateHeureReq);
		req.add(Enums.V_REQ_ADR_GET_PARAM.Source, source);
		return req.buildRequete();
	}

	/**
	 * Sends the composite key, label, place code, place type and limit as five parameters of
	 * V_LIEU_NAIS_GET_PARAM.
	 */
	public static String getLieuNaiss_Cmd(String composite_key, IINS.INS_TYPE_LIEU typeLieu, String codeLieu, String libelle, int limit)
			throws ParameterException {

		RequeteParametree req = new RequeteParametree(Enums.V_LIEU_NAIS_GET_PARAM.class, IRequeteDb.ROW_VITALE_GET_LIEU_NAISS);
		req.add(Enums.V_LIEU_NAIS_GET_PARAM.pk_CODE_LIEU, composite_key);
		req.add(Enums.V_LIEU_NAIS_GET_PARAM.Libelle, libelle);
		req.add(Enums.V_LIEU_NAIS_GET_PARAM.CodeLieu, codeLieu);

		// A null typeLieu becomes an empty string; limit is turned into text with String.valueOf,
		// so 20 becomes "20".
		req.add(Enums.V_LIEU_NAIS_GET_PARAM.TypeLieu, typeLieu == null ? "" : typeLieu.toString());
		req.add(Enums.V_LIEU_NAIS_GET_PARAM.Limit, String.valueOf(limit));
		return req.buildRequete();
	}

}
