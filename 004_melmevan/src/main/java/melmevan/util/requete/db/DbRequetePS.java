/*
 * Builds the command strings for PS, laboratory, CPS, tariff-zone and location lookups and
 * updates. Each static method does one of three things: returns a fixed command name, forwards to
 * DbRequeteLicense, or fills parameters keyed by an enum and returns the built string. The
 * parameters go either through a RequeteParametree tied to that enum or through Parametre values.
 * No state is kept, so the methods may be called in any order. getPS_Req is the exception: it
 * hands back an unbuilt request.
 */
package melmevan.util.requete.db;

import melmevan.constant.IPS;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

public class DbRequetePS {

	/**
	 * Same text as IRequeteDb.ROW_PS_GET_ZONE_TARIF; getZoneTarif_Cmd reads this private copy
	 * instead.
	 */
	private static final String ROW_PS_GET_ZONE_TARIF = "row:PS^GetZoneTarif";
	private static final String PS_GET = "PS^Get";
	private static final String ROW_PS_GET_CPS = "row:PS^GetCPS";
	private static final String PS_UPDATE_CPS = "PS^UpdateCPS";
	private static final String PS_UPDATE_PS_MANUEL = "PS^UpdatePSManuel";
	private static final String PS_UPDATE_CPS_FONCT_PS = "PS^UpdateCPSFonctPS";

	/**
	 * Delegates unchanged to DbRequeteLicense, so the command text for this call is defined there.
	 */
	public static String creationLabo_Cmd(String idlabo, String libelle, String volumeAutorise, String license,
			String datePriseEffet, String dateFinValidite) {
		return DbRequeteLicense.creationLabo_Cmd(idlabo, libelle, volumeAutorise, license, datePriseEffet, dateFinValidite);
	}

	/**
	 * Builds through Parametre.buildRequete with two values from the EnumsCommon parameter set
	 * rather than a RequeteParametree.
	 */
	public static String getLabo_Cmd(String idlabo, String numidfactps) throws ExceptionMelmevan {
		Parametre p1 = EnumsCommon.V_LABO_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
		Parametre p2 = EnumsCommon.V_LABO_GET_PARAM.NumIDFactPS.getParametre().setValue(numidfactps);
		String cmd = Parametre.buildRequete("row:Labo^GetLabo", p1, p2);
		return cmd;
	}

	/**
	 * A null category is sent to DbRequeteLicense as an empty string; otherwise its toString value
	 * is passed.
	 */
	public static String getPSLabo_Cmd(String idlabo, String numidfactps, IPS.CATPS catps) throws ParameterException {
		return DbRequeteLicense.getPSLabo_Cmd(idlabo, numidfactps, catps == null ? "" : catps.toString());
	}

	public static String getExec_Cmd(String numidfactps) throws ParameterException {
		// Uses the V_PS_GET_PARAM set under the shared ROW_PS_GET_EXEC name and filters on
		// NumIDFactPS alone.
		RequeteParametree req = new RequeteParametree(Enums.V_PS_GET_PARAM.class, IRequeteDb.ROW_PS_GET_EXEC);
		req.add(Enums.V_PS_GET_PARAM.NumIDFactPS, numidfactps);
		String cmd = req.buildRequete();
		return cmd;
	}

	public static String registerPSLabo_Cmd(String pk_labo, String pk_fonctps) throws ExceptionMelmevan {
		return DbRequeteLicense.registerPSLabo_Cmd(pk_labo, pk_fonctps);
	}

	public static String registerPSLoc_Cmd(String pk_labo, String pk_fonctps, String loc) throws ExceptionMelmevan {
		return DbRequeteLicense.registerPSLoc_Cmd(pk_labo, pk_fonctps, loc);
	}

	public static String getCPS_Cmd(String numidfactps) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_CPS_GET_PARAM.class, ROW_PS_GET_CPS);
		req.add(Enums.V_CPS_GET_PARAM.NumIDFactPS, numidfactps);
		return req.buildRequete();
	}

	/**
	 * Returns only the command name; no parameter values are attached here, and
	 * updatePS_Manuel_Cmd below does the same.
	 */
	public static String updateCPS_Cmd() {
		return PS_UPDATE_CPS;
	}

	/**
	 * Uses the update parameter set V_PS_UP_PARAM, keyed by pk_FONCTPS alone.
	 */
	public static String updateCPSFonctPS_Cmd(String pk_FONCTPS) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_PS_UP_PARAM.class, PS_UPDATE_CPS_FONCT_PS);
		req.add(Enums.V_PS_UP_PARAM.pk_FONCTPS, pk_FONCTPS);
		return req.buildRequete();
	}

	public static String updatePS_Manuel_Cmd() throws ExceptionMelmevan {
		return PS_UPDATE_PS_MANUEL;
	}

	/**
	 * Returned before buildRequete, so the caller adds the V_PS_GET_PARAM values it needs and
	 * builds the string itself.
	 */
	public static RequeteParametree getPS_Req() {
		RequeteParametree req = new RequeteParametree(Enums.V_PS_GET_PARAM.class, PS_GET);
		return req;
	}

	public static String getZoneTarif_Cmd(String codeConv, String codeSpe) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_ZONE_TARIF_GET_PARAM.class, ROW_PS_GET_ZONE_TARIF);
		req.add(Enums.V_ZONE_TARIF_GET_PARAM.CodeConventionel, codeConv);
		req.add(Enums.V_ZONE_TARIF_GET_PARAM.CodeSpecialite, codeSpe);
		return req.buildRequete();
	}

	/**
	 * This no-argument overload returns the plain command name, unlike the department overload
	 * below, which builds a parameterised string under the same name.
	 */
	public static String getLocalisation_Cmd() {
		return IRequeteDb.ROW_PS_GET_LOCALISATION;
	}

	/**
	 * Libelle is fixed to "%", so only the department varies; getLocalisationLabo_Cmd does the
	 * same under the ROW_PS_GET_LOCALISATIONLABO name.
	 */
	public static String getLocalisation_Cmd(String dept) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_LOCPS_GET_PARAM.class, IRequeteDb.ROW_PS_GET_LOCALISATION);
		req.add(Enums.V_LOCPS_GET_PARAM.LocalisationPS, dept);
		req.add(Enums.V_LOCPS_GET_PARAM.Libelle, "%");
		return req.buildRequete();
	}

	public static String getLocalisationLabo_Cmd(String dept) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_LOCPS_GET_PARAM.class, IRequeteDb.ROW_PS_GET_LOCALISATIONLABO);
		req.add(Enums.V_LOCPS_GET_PARAM.LocalisationPS, dept);
		req.add(Enums.V_LOCPS_GET_PARAM.Libelle, "%");
		return req.buildRequete();
	}


	public static String searchDept_Cmd(String idlabo, String ps) {
		RequeteParametree req = new RequeteParametree(Enums.V_LOCPS_GET_PARAM.class, "traitps^searchDeptPS");
		return req.buildRequete();
	}


}
