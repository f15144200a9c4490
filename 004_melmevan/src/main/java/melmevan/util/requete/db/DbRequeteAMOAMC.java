/*
 * Builds the text commands that read, update or delete AMO, MutAMC, FormuleAMC, convention and
 * regroupement records. Each command pairs a name of the form "Object^Operation" with parameters
 * declared in an Enums class. Builders ending in _Cmd fill those parameters and return the
 * finished string at once, through Parametre.buildRequete or RequeteParametree.buildRequete.
 * Builders ending in _Req return a RequeteParametree bound to a parameter enum and command name
 * but holding no values, so the caller must add its values before calling buildRequete.
 */
package melmevan.util.requete.db;

import melmevan.constant.IDbAction;
import melmevan.exception.ParameterException;
import melmevan.util.StringUtils;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

public class DbRequeteAMOAMC {

    /**
     * Every get command here carries the "row:" prefix, while update, delete and search commands
     * do not; keep that pattern when adding names.
     */
    private static final String ROW_FORMULE_AMC_GET_PARAMETRE_AMC = "row:FormuleAMC^GetParametreAMC";
    private static final String FORMULE_AMC_UPDATE_FORMULEAMCSTS = "FormuleAMC^UpdateFormuleAMCSTS";
    private static final String AMO_UPDATE_AMO_DEST = "AMO^UpdateAMODest";

    // CONVENTION
    private static final String CONVENTION_UPDATE_CORRESPONDANCE = "Convention^UpdateCorrespondance";
    /**
     * Convention and regroupement updates share one parameter enum, V_CONVENTION_RG_UPDATE_PARAM,
     * so their commands differ only by this name.
     */
    private static final String CONVENTION_UPDATE_CONVENTION = "Convention^UpdateConvention";
    private static final String CONVENTION_SUPPRIMER_CONVENTION = "Convention^SupprimerConvention";
    private static final String CONVENTION_UPDATE_REGROUPEMENT = "Convention^UpdateRegroupement";
    private static final String CONVENTION_SUPPRIMER_REGROUPEMENT = "Convention^SupprimerRegroupement";
    // END SECTION

    // ******************* AMO

    public static String getAMO_Cmd(String numAMO, String dateConsult) {
        // When StringUtils.isEmpty reports the date empty, "%" is sent in its place, so the
        // command always gets a DateConsultation value.
        Parametre p1 = Enums.V_AMO_GET_PARAM.NumAMO.setParamValue(numAMO);
        Parametre p2 = Enums.V_AMO_GET_PARAM.DateConsultation.setParamValue(StringUtils.isEmpty(dateConsult) ? "%" : dateConsult);
        String cmd = Parametre.buildRequete("row:AMO^GetAMODest", new Parametre[]{p1, p2});
        return cmd;
    }

    public static String updateAMO_Cmd(String dateEffet, String source) {
        // Values are set through getParametre().setValue here, while the get builders use
        // setParamValue on the enum constant.
        Parametre p1 = Enums.V_AMO_DEST_UP_PARAM.DatePriseEffet.getParametre().setValue(dateEffet);
        Parametre p2 = Enums.V_AMO_DEST_UP_PARAM.Source.getParametre().setValue(source);

        return Parametre.buildRequete(AMO_UPDATE_AMO_DEST, new Parametre[]{p1, p2});
    }

    public static RequeteParametree updateAMO_Req() {
        // Uses the same command name as updateAMO_Cmd but leaves every value unset; the caller
        // fills DatePriseEffet and Source with add before building.
        RequeteParametree req = new RequeteParametree(Enums.V_AMO_DEST_UP_PARAM.class, AMO_UPDATE_AMO_DEST);

        return req;
    }

    // ******* Fichier AMC *************

    public static String getMutAMC_Cmd(String numero, String dateref) {
        String cmd = "row:MutAMC^GetMutAMC";

        Parametre p1 = Enums.V_MUT_AMC_GET_PARAM.NumOrganisme.setParamValue(numero);
        // Uses the same "%" substitution as getAMO_Cmd when the reference date is empty.
        Parametre p2 = Enums.V_MUT_AMC_GET_PARAM.DateConsultation.setParamValue(StringUtils.isEmpty(dateref) ? "%" : dateref);

        return Parametre.buildRequete(cmd, new Parametre[]{p1, p2});
    }

    public static String updateMutAMC_Cmd(String numero, String dateEffet, String action) {
        Parametre p1 = Enums.V_MUT_AMC_UP_PARAM.NumOrganisme.getParametre().setValue(numero);
        Parametre p2 = Enums.V_MUT_AMC_UP_PARAM.DateConsultation.getParametre().setValue(dateEffet);
        Parametre p3 = Enums.V_MUT_AMC_UP_PARAM.CodeAction.getParametre().setValue(action);
        // MUTAMC_UPDATE_MUTAMC is declared below this method; as a static final compile-time
        // constant it is still in scope here.
        return Parametre.buildRequete(MUTAMC_UPDATE_MUTAMC, new Parametre[]{p1, p2, p3});
    }

    public static final String MUTAMC_UPDATE_MUTAMC = "MutAMC^UpdateMutAMC";

    // ********** FORMULE AMC
    public static String getFormuleAMC_Cmd(String numFormuleAMC) throws ParameterException {
        // The value must be added before buildRequete; either call can throw ParameterException,
        // which is passed on to the caller.
        RequeteParametree req = new RequeteParametree(Enums.V_FORMULEAMC_GET_PARAM.class, "row:FormuleAMC^GetFormuleAMC");
        req.add(Enums.V_FORMULEAMC_GET_PARAM.NumFormuleAMC, numFormuleAMC);
        return req.buildRequete();
    }

    public static String getParametresSTS_Cmd() throws ParameterException {
        // No add call is made, so the command holds only what V_PARAMAMC_GET_PARAM gives without
        // caller values.
        RequeteParametree req = new RequeteParametree(Enums.V_PARAMAMC_GET_PARAM.class, ROW_FORMULE_AMC_GET_PARAMETRE_AMC);
        return req.buildRequete();
    }

    public static String updateSTS_Cmd(String versionSTS) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_FORMULEAMC_UP_PARAM_STS.class, FORMULE_AMC_UPDATE_FORMULEAMCSTS);
        // CodeAction is fixed to the MAJ action from IDbAction, so this builder can only produce
        // an update, never another action code.
        req.add(Enums.V_FORMULEAMC_UP_PARAM_STS.CodeAction, IDbAction.ACTION.MAJ.toString());
        req.add(Enums.V_FORMULEAMC_UP_PARAM_STS.versionSTS, versionSTS);
        return req.buildRequete();
    }

    // ******************* /fin section formulAMC

    // *****************************
    // Convention regroupement
    // ******************************

    public static String updateConvention_Cmd(String dateEffet, String source) {
        Parametre p1 = Enums.V_CONVENTION_RG_UPDATE_PARAM.DatePriseEffet.getParametre().setValue(dateEffet);
        Parametre p2 = Enums.V_CONVENTION_RG_UPDATE_PARAM.Source.getParametre().setValue(source);

        String cmd = Parametre.buildRequete(CONVENTION_UPDATE_CONVENTION, new Parametre[]{p1, p2});
        return cmd;
    }

    public static String updateRegroupement_Cmd(String dateEffet, String source) {
        Parametre p1 = Enums.V_CONVENTION_RG_UPDATE_PARAM.DatePriseEffet.getParametre().setValue(dateEffet);
        Parametre p2 = Enums.V_CONVENTION_RG_UPDATE_PARAM.Source.getParametre().setValue(source);

        String cmd = Parametre.buildRequete(CONVENTION_UPDATE_REGROUPEMENT, new Parametre[]{p1, p2});
        return cmd;
    }

    public static String supprimerConvention_Cmd() {

        // Actif is always "0" and no key parameter is given, so which records are affected depends
        // only on the SupprimerConvention command.
        String actif = "0";

        Parametre p1 = Enums.V_CONVENTION_RG_SUPPR_PARAM.Actif.getParametre().setValue(actif);

        String cmd = Parametre.buildRequete(CONVENTION_SUPPRIMER_CONVENTION, new Parametre[]{p1});
        return cmd;
    }

    public static String supprimerRegroupement_Cmd() {

        // Same fixed Actif "0" as supprimerConvention_Cmd, sent under the SupprimerRegroupement
        // command name.
        String actif = "0";

        Parametre p1 = Enums.V_CONVENTION_RG_SUPPR_PARAM.Actif.getParametre().setValue(actif);

        String cmd = Parametre.buildRequete(CONVENTION_SUPPRIMER_REGROUPEMENT, new Parametre[]{p1});
        return cmd;
    }

    public static RequeteParametree updateConvention_Req() {
        // Request form of updateConvention_Cmd, letting callers set parameters one by one instead
        // of passing both values at once.
        RequeteParametree req = new RequeteParametree(Enums.V_CONVENTION_RG_UPDATE_PARAM.class, CONVENTION_UPDATE_CONVENTION);

        return req;
    }

    public static RequeteParametree updateRegroupement_Req() {
        RequeteParametree req = new RequeteParametree(Enums.V_CONVENTION_RG_UPDATE_PARAM.class, CONVENTION_UPDATE_REGROUPEMENT);

        return req;
    }

    public static RequeteParametree updateCorrespondance_Req() {
        // Correspondance updates use their own parameter enum and exist only in this unfilled
        // request form.
        RequeteParametree req = new RequeteParametree(Enums.V_CONVENTION_CORRESP_UPDATE_PARAM.class,
                CONVENTION_UPDATE_CORRESPONDANCE);

        return req;
    }

    public static RequeteParametree searchGestionUnique_Req() {
        // Search commands are built without the "row:" prefix that the get commands use.
        RequeteParametree req = new RequeteParametree(Enums.SEARCH_GESTION_UNIQUE_PARAM.class,
                "TraitementConvention^SearchConventionGestionUnique");

        return req;
    }

    public static RequeteParametree searchGestionSeparee_Req() {
        RequeteParametree req = new RequeteParametree(Enums.SEARCH_GESTION_SEPAREE_PARAM.class,
                "TraitementConvention^SearchConventionGestionSeparee");

        return req;
    }

    public static RequeteParametree getConvention_Req() {
        // Convention reads exist only as an unfilled request; the caller supplies the
        // V_CONVENTION_GET_PARAM values.
        RequeteParametree req = new RequeteParametree(Enums.V_CONVENTION_GET_PARAM.class, "row:Convention^GetConvention");

        return req;
    }
}
