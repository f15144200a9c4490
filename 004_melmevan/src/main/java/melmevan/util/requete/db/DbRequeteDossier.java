/*
 * Builds the text of named database requests about dossiers, together with the one-line input
 * tables that some of these requests carry. The class holds no mutable state: every field is a
 * constant request name, and every method is static. Each command method works in one of two ways.
 * In the first, it takes a Parametre from an enum nested in Enums, sets its value, and hands the
 * name and the parameters to Parametre.buildRequete. In the second, it fills a RequeteParametree
 * with add and then calls buildRequete. Each table method creates a TableLocal named after a block
 * constant in IDossier, IActe, IVitale or IADR, adds a line and sets named columns on it. Command
 * and table methods are paired by name, for example dossierComplAMC_Cmd with
 * dossierComplAMC_TableIn, or updateDossierEtat_Cmd with updateDossierEtat_TableIn.
 */
package melmevan.util.requete.db;

import melmevan.constant.IADR;
import melmevan.constant.IActe;
import melmevan.constant.IDossier;
import melmevan.constant.IMutAMC;
import melmevan.constant.IVitale;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

/**
 * Only static members are declared and no constructor is written, so the class works as a
 * namespace for request builders. Its callers never need an instance.
 */
public class DbRequeteDossier {

    /**
     * Request names follow the pattern "Module^Name". Every read request in this class also
     * carries the "row:" prefix, as does the admin delete request. buildRequete receives each name
     * exactly as written here.
     */
    private static final String DOSSIER_INSERT_UPDATE_DOSSIER_OPPOSITION = "Dossier^insertUpdateDossierOpposition";

    /**
     * Insert-or-update of an ADR request row, keyed by pk_DOSSIER_REQ_ADR in
     * insertUpdateDossierReqADR_Cmd.
     */
    private static final String DOSSIER_INSERT_UPDATE_DOSSIER_REQ_ADR = "Dossier^insertUpdateDossierReqADR";

    /**
     * getGroupDossierADR_Cmd, getDossierReqADR_Cmd and getDossierReqADRBene_Cmd all share the ADR
     * request read below it, and each fills a different subset of its parameters.
     */
    private static final String ROW_DOSSIER_GET_DOSSIER_OPPOSITION = "row:Dossier^getDossierOpposition";
    private static final String ROW_DOSSIER_GET_DOSSIER_REQ_ADR = "row:Dossier^getDossierReqADR";

    /**
     * The response read uses the same parameter enum as the request read, but a different request
     * name.
     */
    private static final String ROW_DOSSIER_GET_DOSSIER_REPONSE_ADR = "row:Dossier^getDossierReponseADR";
    private static final String DOSSIER_INSERT_NEW_DOSSIER_REQ_ADR = "Dossier^insertNewDossierReqADR";

    /**
     * Read and update of the 9005 control flag. The read is returned unbuilt by
     * getDossier9005_Req.
     */
    private static final String ROW_DOSSIER_GET_DOSSIER9005 = "row:Dossier^getDossier9005";
    private static final String DOSSIER_UPDATE_DOSSIER9005 = "Dossier^UpdateDossier9005";

    /**
     * Names for the STS read and update and for the dossier state update. Each goes through
     * RequeteParametree rather than Parametre.buildRequete.
     */
    private static final String DOSSIER_UPDATE_DOSSIER_STS = "Dossier^UpdateDossierSTS";
    private static final String DOSSIER_VALIDER_DOSSIER = "Dossier^ValiderDossier";
    private static final String ROW_DOSSIER_GET_DOSSIER_STS = "row:Dossier^GetDossierSTS";
    private static final String DOSSIER_UPDATE_DOSSIER_ETAT = "Dossier^UpdateDossierEtat";

    /**
     * Admin delete used by supprimerDossier. It is the one request with the "row:" prefix whose
     * name is not a read.
     */
    private static final String ROW_ADMIN_SUPPRIMER_DOSSIER_TEST = "row:Admin^SupprimerDossierTest";

    /**
     * Update names for the prescriber, for manual beneficiary data and for the beneficiary on the
     * dossier.
     */
    private static final String DOSSIER_UPDATE_DOSSIER_PRESC = "Dossier^UpdateDossierPresc";
    private static final String VITALE_UPDATE_BENE_MANUEL_DOSSIER = "Vitale^UpdateBeneManuelDossier";
    private static final String DOSSIER_UPDATE_DOSSIER_BENE = "Dossier^UpdateDossierBene";
    private static final String ROW_DOSSIER_GET_DOSSIER_LISTE = "row:Dossier^GetDossierListe";
    private static final String DOSSIER_NEW_DOSSIER_GEN = "Dossier^NewDossierGen";
    /**
     * Insert-or-update of a dossier, used by updateDossierGen_Cmd. This is distinct from the
     * creation-only name just above, which creationDossier uses.
     */
    private static final String DOSSIER_INSERT_UPDATE_DOSSIER_GEN = "Dossier^InsertUpdateDossierGen";
    private static final String ACTES_UPDATE_ACTES = "Actes^UpdateActes";
    private static final String ACTES_UPDATE_TOTAL_ACTES = "Actes^UpdateTotalActes";
    private static final String DOSSIER_RESET_DOSSIER_COMPL = "Dossier^ResetDossierCompl";
    /**
     * Public, unlike its neighbours, so code outside this class can name the AMC complement update
     * request directly.
     */
    public static final String DOSSIER_UPDATE_DOSSIER_AMC = "Dossier^UpdateDossierAMC";
    private static final String DOSSIER_UPDATE_DOSSIER_CMUC = "Dossier^UpdateDossierCMUC";
    private static final String DOSSIER_UPDATE_DOSSIER_NAT_ASSU = "Dossier^UpdateDossierNatAssu";

    /**
     * Read names for acts, act totals, dossier details, complements, mutual/AMC data, questions,
     * old dossier lists and the prescriber.
     */
    private static final String DOSSIER_UPDATE_DOSSIER_QUESTION = "Dossier^UpdateDossierQuestion";
    private static final String ROW_ACTES_GET_ACTES = "row:Actes^GetActes";
    private static final String ROW_ACTES_GET_TOTAL_ACTES = "row:Actes^GetTotalActes";
    private static final String ROW_DOSSIER_GET_DOSSIER = "row:Dossier^GetDossier";
    private static final String ROW_DOSSIER_GET_DOSSIER_CMUC = "row:Dossier^GetDossierCMUC";
    private static final String ROW_DOSSIER_GET_DOSSIER_COMPL = "row:Dossier^GetDossierCompl";
    private static final String ROW_DOSSIER_GET_DOSSIER_MUTAMC = "row:Dossier^GetDossierMUTAMC";
    private static final String ROW_DOSSIER_GET_DOSSIER_QUESTION = "row:Dossier^GetDossierQuestion";
    private static final String ROW_DOSSIER_GET_DOSSIER_LISTE_ANCIEN = "row:Dossier^GetDossierListeAncien";
    private static final String ROW_DOSSIER_GET_PRESC = "row:Dossier^GetPresc";
    private static final String ROW_TRAITEMENT_FORCAGE_GET_FORCAGE = "row:TraitementForcage^GetForcage";

    /**
     * Update of a forcing on an act, built by updateForcage_Cmd with an empty pk_FORCAGE.
     */
    private static final String TRAITEMENT_FORCAGE_UPDATE_FORCAGE = "TraitementForcage^UpdateForcage";

    private static final String VITALE_UPDATE_MUTAMC_MANUEL_DOSSIER = "Vitale^UpdateMUTAMCManuelDossier";

    /**
     * Update of the Add7 insurance-nature complement. The table for it comes from
     * dossierNatAssu_Add7_TableIn.
     */
    private static final String DOSSIER_UPDATE_DOSSIER_ADD7_NAT_ASSU = "Dossier^UpdateDossierAdd7NatAssu";

    /**
     * Public so that other classes can build the list read themselves.
     */
    public static final String ROW_DOSSIER_GET_LISTE = "row:Dossier^GetListe";

    /* ***********************************************************************************
     ************************** Mise à jour du bénéficiaire **************************
     *********************************************************************************** */
    public static String dossierBene_Cmd(String pk_bene) {
        // Takes the fk_BENE parameter from its enum constant and sets the beneficiary key on it.
        // No laboratory or dossier number is passed, so the command carries only this key.
        Parametre p = Enums.DOSSIER_BENE_UP_PARAM.fk_BENE.getParametre().setValue(pk_bene);
        // Builds the command text from the request name and the single parameter.
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_BENE, p);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour du professionnel **************************
     *********************************************************************************** */
    public static String dossierPresc_Cmd(String pk_fonctps) {
        // Like dossierBene_Cmd, this sends one key only: the professional's fk_FONCTPS.
        Parametre p = Enums.DOSSIER_PRESC_UP_PARAM.fk_FONCTPS.getParametre().setValue(pk_fonctps);
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_PRESC, p);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour du tp manuel **************************
     *********************************************************************************** */
    public static String dossierBeneManuel_Cmd(String idlabo, String numDossier, String pk_bene,
            String dateConsult) {
        // The four parameters are built in the order DateConsultation, pk_BENE, IDLabo,
        // NumDossier. That order differs from the argument order, and it is the order buildRequete
        // receives below.
        Parametre p1 = Enums.V_BENE_MAN_DOSSIER_UP_PARAM.DateConsultation.getParametre().setValue(dateConsult);
        Parametre p2 = Enums.V_BENE_MAN_DOSSIER_UP_PARAM.pk_BENE.getParametre().setValue(pk_bene);
        Parametre p3 = Enums.V_BENE_MAN_DOSSIER_UP_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p4 = Enums.V_BENE_MAN_DOSSIER_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        // The command is built from the four parameters in the order they were created.
        String cmd = Parametre.buildRequete(DbRequeteDossier.VITALE_UPDATE_BENE_MANUEL_DOSSIER, p1, p2, p3, p4);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour des informations complémentaires AMC **************************
     *********************************************************************************** */
    public static String dossierComplAMC_Cmd(String IDLabo, String numDossier, String numorga,
            String supportmanuel, String fk_convention) {
        // Each of the five values goes into a field of DOSSIER_AMC_UP_PARAM. The matching column
        // data is built by dossierComplAMC_TableIn.
        Parametre p1 = Enums.DOSSIER_AMC_UP_PARAM.IDLabo.getParametre().setValue(IDLabo);
        Parametre p2 = Enums.DOSSIER_AMC_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.DOSSIER_AMC_UP_PARAM.NumOrganisme.getParametre().setValue(numorga);
        Parametre p4 = Enums.DOSSIER_AMC_UP_PARAM.SupportManuel.getParametre().setValue(supportmanuel);
        Parametre p5 = Enums.DOSSIER_AMC_UP_PARAM.fk_CONVENTION.getParametre().setValue(fk_convention);
        // The request name used here is the public constant, so callers outside the class share
        // the same name.
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_AMC, p1, p2, p3, p4, p5);
        return cmd;
    }

    /**
     * Builds one line of the AMC complement block from seventeen values and an eight-entry formula
     * array. The values are stored as strings, column by column.
     */
    public static Table<?> dossierComplAMC_TableIn(
            String natureJustificatifAMC,
            String tpamc,
            String tpc,
            String typegestion,
            String critereSecondaire,
            String typeconvention,
            String numformuleAMC,
            String[] valeursformule,
            String reponsepec,
            String pecConventionTP,
            String pecNumRefAMC,
            String pecMontantTotal,
            String saisieActes,
            String assistanceSTS,
            String codeAiguillageSTS,
            String typeContrat,
            String attestationCMUC) {
        // The table takes its block name from IDossier.BLOC_DOSSIER_AMC, and exactly one line is
        // created on it.
        Table<?> tin_dossier_complAMC = new TableLocal(IDossier.BLOC_DOSSIER_AMC);
        ILigne<?> lin = tin_dossier_complAMC.createLine();
        lin.setValueString("NatureJustificatifAMC", natureJustificatifAMC);
        lin.setValueString("TPAMC", tpamc);
        // TPC, ReponsePEC and SaisieParActes pass through DbCommonUtil.booleanConvert before they
        // are stored. Every other field is stored exactly as given.
        lin.setValueString("TPC", DbCommonUtil.booleanConvert(tpc));
        lin.setValueString("TypeGestion", typegestion);
        lin.setValueString("CritereSecondaire", critereSecondaire);
        lin.setValueString("TypeConvention", typeconvention);
        //Formule AMC
        lin.setValueString("NumFormuleAMC", numformuleAMC);
        // valeursformule needs at least eight entries. Indexes 0 to 7 go, in order, to plafond,
        // PDR, PTR, PMRO, PPMSS, PTM, forfait and theoretical percentage. A six-entry array fills
        // indexes 0 to 5, then throws ArrayIndexOutOfBoundsException at index 6, so the table is
        // never returned. A null array throws NullPointerException here.
        lin.setValueString(IDossier.DOSSIER_AMC_PLAFOND, valeursformule[0]);
        lin.setValueString(IDossier.DOSSIER_AMC_PDR, valeursformule[1]);
        lin.setValueString(IDossier.DOSSIER_AMC_PTR, valeursformule[2]);
        lin.setValueString(IDossier.DOSSIER_AMC_PMRO, valeursformule[3]);
        lin.setValueString(IDossier.DOSSIER_AMC_PPMSS, valeursformule[4]);
        lin.setValueString(IDossier.DOSSIER_AMC_PTM, valeursformule[5]);
        lin.setValueString(IDossier.DOSSIER_AMC_FORFAIT, valeursformule[6]);
        lin.setValueString(IDossier.DOSSIER_AMC_PCTHEORIQUE, valeursformule[7]);
        //PEC
        lin.setValueString("ReponsePEC", DbCommonUtil.booleanConvert(reponsepec));
        lin.setValueString("TypeAccordPEC", pecConventionTP);
        lin.setValueString("NumAMCPEC", pecNumRefAMC);
        lin.setValueString("MontantTotalPEC", pecMontantTotal);
        lin.setValueString("SaisieParActes", DbCommonUtil.booleanConvert(saisieActes));
        lin.setValueString("AssistanceSTS", assistanceSTS);
        lin.setValueString("CodeAiguillageSTS", codeAiguillageSTS);
        lin.setValueString("TypeContrat", typeContrat);
        lin.setValueString("AttestationCMUC", attestationCMUC);
        return tin_dossier_complAMC;
    }

    /* ***********************************************************************************
     ************************** Mise à jour des informations complémentaires CMUC **************************
     *********************************************************************************** */
    public static String dossierComplCMUC_Cmd(String idLabo, String numDossier) {
        // The CMUC update is keyed by laboratory and dossier only. Its data travels in the table
        // from dossierComplCMUC_TableIn.
        Parametre p1 = Enums.DOSSIER_CMUC_UP_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.DOSSIER_CMUC_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_CMUC, p1, p2);
        return cmd;
    }

    /**
     * Builds one CMUC line: the AMO service code, the AMC processing indicator, and the start and
     * end dates of the AMO service.
     */
    public static Table<?> dossierComplCMUC_TableIn(
            String majServiceAMO,
            String indicateurTraitement,
            String datedeb,
            String datefin) {
        Table<?> tin = new TableLocal(IDossier.BLOC_DOSSIER_CMUC);
        ILigne<?> lin = tin.createLine();
        // The first argument goes into the CodeServiceAMOBene column, and the dates go into
        // DateDebut/DateFinServiceAMOBene.
        lin.setValueString("CodeServiceAMOBene", majServiceAMO);
        lin.setValueString("IndicateurTraitAMC", indicateurTraitement);
        lin.setValueString("DateDebutServiceAMOBene", datedeb);
        lin.setValueString("DateFinServiceAMOBene", datefin);
        return tin;
    }

    /**
     * Sets the insurance nature for one dossier. The complement tables for that nature are built
     * by the natAssu and dossierNatAssu table methods.
     */
    public static String dossierNatAssu_Cmd(String IDLabo, String numDossier, String natureAssurance) {
        Parametre p1 = Enums.DOSSIER_NAT_ASSU_UP_PARAM.IDLabo.getParametre().setValue(IDLabo);
        Parametre p2 = Enums.DOSSIER_NAT_ASSU_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.DOSSIER_NAT_ASSU_UP_PARAM.NatureAssurance.getParametre().setValue(natureAssurance);
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_NAT_ASSU, p1, p2, p3);
        return cmd;
    }

    /**
     * Maternity-style complement with a single date column in its own block.
     */
    public static Table<?> dossierNatAssu_MA_TableIn(String dateMA) {
        Table<?> tin_dossier_complma = new TableLocal(IDossier.BLOC_DOSSIER_MA);
        ILigne<?> lin = tin_dossier_complma.createLine();
        lin.setValueString("DateMA", dateMA);
        return tin_dossier_complma;
    }

    /**
     * Builds one line of the SG block with the six PEC-related values, all stored as given and
     * none converted.
     */
    public static Table<?> dossierNatAssu_SG_TableIn(
            String actesoumisPEC,
            String dateEnvoi,
            String codeAccord,
            String montantPEC,
            String identificationPEC,
            String organismeAMO) {
        Table<?> tin_dossier_complSG = new TableLocal(IDossier.BLOC_DOSSIER_SG);
        ILigne<?> lin = tin_dossier_complSG.createLine();
        lin.setValueString("ActeSoumisPEC", actesoumisPEC);
        lin.setValueString("DateEnvoiDemande", dateEnvoi);
        lin.setValueString("CodeAccord", codeAccord);
        lin.setValueString("MontantPEC", montantPEC);
        lin.setValueString("IdentificationPEC", identificationPEC);
        lin.setValueString("OrganismeAMO", organismeAMO);
        return tin_dossier_complSG;
    }

    /* ***********************************************************************************
     ************************** Supression d'un complément de dossier **************************
     *********************************************************************************** */
    public static String dossierResetCompl_Cmd(String idlabo, String dossier, IDossier.DOSSIER_COMPLEMENT compl) throws ExceptionMelmevan {
        // Reuses the parameter enum of the complement read. Here the complement is given as a
        // DOSSIER_COMPLEMENT and sent through toString, so a null compl throws
        // NullPointerException.
        Parametre p1 = Enums.V_DOSSIER_COMPL_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_COMPL_GET_PARAM.NumDossier.getParametre().setValue(dossier);
        Parametre p3 = Enums.V_DOSSIER_COMPL_GET_PARAM.Complement.getParametre().setValue(compl.toString());
        // The reset request receives laboratory, dossier and complement, in that order.
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_RESET_DOSSIER_COMPL, p1, p2, p3);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture d'un acte, ou d'une liste d'actes **************************
     *********************************************************************************** */
    public static String getActesCmd(String idLabo, String numDossier, String numInterne, String numAffich, String numIDExec, String dateExecution) {
        // A single act or a list of acts is selected by laboratory, dossier, internal number,
        // display number, executor identifier and execution date. All six are always set.
        Parametre p1 = Enums.V_ACTES_GET_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.V_ACTES_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.V_ACTES_GET_PARAM.NumInterne.getParametre().setValue(numInterne);
        Parametre p4 = Enums.V_ACTES_GET_PARAM.NumAffichage.getParametre().setValue(numAffich);
        Parametre p5 = Enums.V_ACTES_GET_PARAM.NumIDFactPS.getParametre().setValue(numIDExec);
        Parametre p6 = Enums.V_ACTES_GET_PARAM.DateExecution.getParametre().setValue(dateExecution);
        // Every parameter is passed, even when a caller filters on fewer fields.
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_ACTES_GET_ACTES, p1, p2, p3, p4, p5, p6);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture des informations du dossier CMUC **************************
     *********************************************************************************** */
    public static String getDossierCMUC(String idLabo, String numDossier) {
        // Uses the same enum as getDossierInfo_Cmd but sets only laboratory and dossier, without
        // Information.
        Parametre p1 = Enums.V_DOSSIER_GET_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.V_DOSSIER_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER_CMUC, p1, p2);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture d'un complément de dossier **************************
     *********************************************************************************** */
    public static String getDossierCompl(String idlabo, String numDossier, String compl) {
        // Unlike dossierResetCompl_Cmd, this takes the complement as a raw string. No check
        // against DOSSIER_COMPLEMENT is made.
        Parametre p1 = Enums.V_DOSSIER_COMPL_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_COMPL_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.V_DOSSIER_COMPL_GET_PARAM.Complement.getParametre().setValue(compl);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER_COMPL, p1, p2, p3);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture des informations d'un dossier en détail **************************
     *********************************************************************************** */
    public static String getDossierInfo_Cmd(String idlabo, String numDossier, String info) {
        // Laboratory and dossier identify the row. The Information value set after them selects
        // what the read returns.
        Parametre p1 = Enums.V_DOSSIER_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_GET_PARAM.NumDossier.getParametre().setValue(numDossier);

        Parametre p3 = Enums.V_DOSSIER_GET_PARAM.Information.getParametre().setValue(info);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER, p1, p2, p3);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture de la liste des anciens dossiers **************************
     *********************************************************************************** */
    public static String getDossierListeAncien_Cmd(String idlabo, String date, String nbDossier) {
        // The date and the dossier count are passed as strings with no parsing here. Any
        // formatting or range check is left to the request itself.
        Parametre p1 = Enums.V_DOSSIER_LISTE_ANCIEN_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_LISTE_ANCIEN_GET_PARAM.DateDossier.getParametre().setValue(date);
        Parametre p3 = Enums.V_DOSSIER_LISTE_ANCIEN_GET_PARAM.NbDossier.getParametre().setValue(nbDossier);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER_LISTE_ANCIEN, p1, p2, p3);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Interrogation de la table dossier mutuelle ou AMC **************************
     *********************************************************************************** */
    public static String getDossierMutouAMC(String idlabo, String numDossier, String mutouAMC) {
        // mutouAMC is sent as given. majBeneMUTAMC_Cmd, by contrast, maps its argument through
        // MUT_AMC_TYPE first.
        Parametre p1 = Enums.V_DOSSIER_MUTAMC_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_MUTAMC_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.V_DOSSIER_MUTAMC_GET_PARAM.MutouAMC.getParametre().setValue(mutouAMC);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER_MUTAMC, p1, p2, p3);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture des informations concernant le prescripteur **************************
     *********************************************************************************** */
    public static String getDossierPresc_Cmd(String idlabo, String numDossier, String info) {
        // Takes the same three parameters as getDossierInfo_Cmd, but sends them to the prescriber
        // read rather than the general dossier read.
        Parametre p1 = Enums.V_DOSSIER_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_GET_PARAM.NumDossier.getParametre().setValue(numDossier);

        Parametre p3 = Enums.V_DOSSIER_GET_PARAM.Information.getParametre().setValue(info);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_PRESC, p1, p2, p3);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture des réponses aux prestations demandées **************************
     *********************************************************************************** */
    public static String getDossierQuestion_Cmd(String idlabo, String numDossier) {
        // Reads the answers to questions for one dossier, keyed by laboratory and dossier only.
        Parametre p1 = Enums.V_DOSSIER_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_DOSSIER_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER_QUESTION, p1, p2);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Recherche les forçages d'un dossier.  **************************
     *********************************************************************************** */
    public static String getForcagesDossier(String idlabo, String numDossier) {
        // Lists the forcings of a dossier, using the forcing search enum with laboratory and
        // dossier.
        Parametre p1 = Enums.V_SEARCH_FORCAGE_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.V_SEARCH_FORCAGE_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_TRAITEMENT_FORCAGE_GET_FORCAGE, p1, p2);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Lecture des totaux des actes. **************************
     *********************************************************************************** */
    public static String getTotalActesCmd(String idLabo, String numDossier) {
        // Reads the act totals keyed by laboratory and dossier. The update counterpart adds a
        // group number.
        Parametre p1 = Enums.V_TOTAL_ACTES_GET_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.V_TOTAL_ACTES_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_ACTES_GET_TOTAL_ACTES, p1, p2);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour du bénéficiaire par le TP Manuel **************************
     *********************************************************************************** */
    public static Table<?> majBeneManAMC_TableIn(
            String numcomplementaireb2,
            String numcomplementaireedi,
            String numadherentamc,
            String indicateurTraitAMC,
            String datedebutvalidpresdamc,
            String datefinvalidpresdamc,
            String coderoutagefluxamc,
            String idhote,
            String nomdomaineamc,
            String codeaiguillagests,
            String typeservicesassocies,
            String servicesassociescontrat,
            String idAssureAMC) {
        // The block name joins two IVitale constants through StringUtils.concat, giving the
        // identified-AMC sub-block. One line is filled with thirteen values stored as given.
        Table<?> tin_amc = new TableLocal(StringUtils.concat(IVitale.BLOC_DAMC, IVitale.BLOC_DAMC_IDCMP));
        ILigne<?> lin = tin_amc.createLine();
        lin.setValueString("NumComplB2", numcomplementaireb2);
        lin.setValueString("NumComplEDI", numcomplementaireedi);
        lin.setValueString("NumAdherentAMC", numadherentamc);
        lin.setValueString("IndicateurTraitAMC", indicateurTraitAMC);
        lin.setValueString("DateDebutValidPresDAMC", datedebutvalidpresdamc);
        lin.setValueString("DateFinValidPresDAMC", datefinvalidpresdamc);
        lin.setValueString("CodeRoutageFluxAMC", coderoutagefluxamc);
        lin.setValueString("IDHote", idhote);
        lin.setValueString("NomDomaineAMC", nomdomaineamc);
        lin.setValueString("CodeAiguillageSTS", codeaiguillagests);
        lin.setValueString("TypeServicesAssocies", typeservicesassocies);
        lin.setValueString("ServicesAssociesContrat", servicesassociescontrat);
        lin.setValueString("IDAssureAMC", idAssureAMC);
        return tin_amc;
    }

    /* ***********************************************************************************
     ************************** Table complémentaire de la mutuelle **************************
     *********************************************************************************** */
    public static Table<?> majBeneManMUT_TableIn(
            String idMutuelle,
            String garantiesEff,
            String indicateurTraitementMut,
            String typeservicesassocies,
            String servicesassocies,
            String codeaiguillagests,
            String datedebMut1,
            String datefinMut1) {
        // The mutual block takes eight values on one line. The two date arguments map to the
        // DateDebut/DateFinDroitsMutuelle columns.
        Table<?> tin_mut = new TableLocal(IVitale.BLOC_MUT);
        ILigne<?> lin = tin_mut.createLine();
        lin.setValueString("IDMutuelle", idMutuelle);
        lin.setValueString("GarantiesEff", garantiesEff);
        lin.setValueString("IndicateurTraitMutuelle", indicateurTraitementMut);
        lin.setValueString("TypeServicesAssocies", typeservicesassocies);
        lin.setValueString("ServicesAssociesContrat", servicesassocies);
        lin.setValueString("CodeAiguillageSTS", codeaiguillagests);
        lin.setValueString("DateDebutDroitsMutuelle", datedebMut1);
        lin.setValueString("DateFinDroitsMutuelle", datefinMut1);
        return tin_mut;

    }

    /* ***********************************************************************************
     ************************** Mise à jour de l'organisme AMC du bénéficiaire **************************
     *********************************************************************************** */
    public static String majBeneMUTAMC_Cmd(String pk_bene, String dateConsult, String mutouAMC) {
        // mutouAMC is mapped to a MUT_AMC_TYPE through EnumUtil. The text later sent is
        // type.toString(), not the raw argument, and a null result from the lookup would make that
        // call throw NullPointerException.
        IMutAMC.MUT_AMC_TYPE type = EnumUtil.getEnumValue(IMutAMC.MUT_AMC_TYPE.class, mutouAMC);
        Parametre p1 = Enums.V_MUTAMC_MAN_DOSSIER_UP_PARAM.DateConsultation.getParametre().setValue(dateConsult);
        Parametre p2 = Enums.V_MUTAMC_MAN_DOSSIER_UP_PARAM.pk_BENE.getParametre().setValue(pk_bene);
        // The enum's text is sent as MutouAMC, together with the consultation date and the
        // beneficiary key.
        Parametre p3 = Enums.V_MUTAMC_MAN_DOSSIER_UP_PARAM.MutouAMC.getParametre().setValue(type.toString());
        String cmd = Parametre.buildRequete(DbRequeteDossier.VITALE_UPDATE_MUTAMC_MANUEL_DOSSIER, p1, p2, p3);
        return cmd;
    }

    /**
     * Builds one AT complement line. The flags for identified organism and presented leaflet go
     * through booleanConvert, while the date, number, key and managing organism are stored as
     * given.
     */
    public static Table<?> natAssu_AT_TableIn(
            String dateAT, String orgATIDentifie, String numAT, String cleNumAT,
            String orgGestionAT,
            String presfeuilletAT) {
        // The table uses the block IDossier.BLOC_DOSSIER_AT.
        Table<?> tin_dossier_complAT = new TableLocal(IDossier.BLOC_DOSSIER_AT);
        ILigne<?> lin = tin_dossier_complAT.createLine();
        lin.setValueString("DateAT", dateAT);
        lin.setValueString("OrganismeATIdentifie", DbCommonUtil.booleanConvert(orgATIDentifie));
        lin.setValueString("NumAT", numAT);
        lin.setValueString("CleNumAT", cleNumAT);
        lin.setValueString("OrganismeGestionAT", orgGestionAT);
        lin.setValueString("PresentationFeuilletAT", DbCommonUtil.booleanConvert(presfeuilletAT));
        return tin_dossier_complAT;
    }

    public static Table<?> natAssu_PM_TableIn() {
        // Unlike the other table methods, this creates no line. It returns an empty table that
        // only carries the PM block name.
        return new TableLocal(IDossier.BLOC_DOSSIER_PM);
    }

    public static Table<?> natAssuAS_TableIn(
            String acc,
            String dateAccCommun) {
        // The common-accident flag is converted through booleanConvert, and its date is stored as
        // given.
        Table<?> tin_dossier_complas = new TableLocal(IDossier.BLOC_DOSSIER_AS);
        ILigne<?> lin = tin_dossier_complas.createLine();
        lin.setValueString("AccidentCommun", DbCommonUtil.booleanConvert(acc));
        lin.setValueString("DateAccidentCommun", dateAccCommun);
        return tin_dossier_complas;
    }

    /**
     * One act is changed by key, and codeAction is sent along with the laboratory and dossier.
     */
    public static String updateActesCmd(String idLabo, String numDossier, String pk_actes, String codeAction) {
        Parametre p1 = Enums.ACTES_UP_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.ACTES_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.ACTES_UP_PARAM.pk_ACTES.getParametre().setValue(pk_actes);
        Parametre p4 = Enums.ACTES_UP_PARAM.CodeAction.getParametre().setValue(codeAction);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ACTES_UPDATE_ACTES, p1, p2, p3, p4);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour d'un acte  **************************
     *********************************************************************************** */
    public static Table<?> updateActesTable_In(Table<?> tin,
            String numinterne, String numAff, String numRef, String rupture, String pk_fonctps, String numExec, String cleExec,
            String codeSpeExec, String codeZT, String dateExec, String pk_codepresta, String pk_code_nabm, String codeinterne, String codePresta,
            String listecoeff, String listecodeAff, String complActe, String lignemajo, String montantmajo, String qualifDepense,
            String montantDep, String prixUnitaire, String qte, String exo, String tauxrb, String tauxamc, String accordEP, String dateEP, String identifiantEP,
            String aldlie, String idreseaufil, String idLieuExercice, String prevAMO, String prevAMC, String QualifDispPrev, String numformuleAMC, String[] valeursformule) {
        // If tin is null or has no header columns, a fresh act table is created. Otherwise the
        // given table is kept and returned, and its block is not checked. Passing null builds a
        // table with one line. Passing that returned table back adds a second line to the same
        // object.
        if (tin == null || tin.copieEntete().length == 0) {
            tin = new TableLocal(IActe.BLOC_ACTES);
        }
        // Each call creates one more line on the table chosen above. That line then receives all
        // the act columns.
        ILigne<?> lin = tin.createLine();
        lin.setValueString("NumInterne", numinterne);
        lin.setValueString("NumAffichage", numAff);
        lin.setValueString("NumRef", numRef);
        lin.setValueString("Rupture", rupture);
        // The executor key and the identifier of the invoicing professional, with its key, come
        // right after the numbering columns.
        lin.setValueString("pk_FONCTPS", pk_fonctps);
        lin.setValueString("NumIDFactPS", numExec);
        lin.setValueString("CleNumIDFactPS", cleExec);
        lin.setValueString("CodeSpecialite", codeSpeExec);
        lin.setValueString("CodeZoneTarifaire", codeZT);
        lin.setValueString("DateExecution", dateExec);
        lin.setValueString("pk_CODE_PRESTATION", pk_codepresta);
        lin.setValueString("pk_CODE_NABM", pk_code_nabm);
        lin.setValueString("CodeInterne", codeinterne);
        lin.setValueString("CodeOfficiel", codePresta);
        lin.setValueString("Coeff", listecoeff);
        lin.setValueString("CodeAffine", listecodeAff);
        lin.setValueString("ComplementActe", complActe);
        // lignemajo fills the pk_TARIF_AMO column, and montantmajo fills the majoration amount.
        lin.setValueString("pk_TARIF_AMO", lignemajo);
        lin.setValueString("MontantMajoration", montantmajo);
        lin.setValueString("QualifDepense", qualifDepense);
        lin.setValueString("MontantDepassement", montantDep);
        lin.setValueString("PrixUnitaire", prixUnitaire);
        lin.setValueString("Quantite", qte);
        lin.setValueString("Exoneration", exo);
        lin.setValueString("Taux", tauxrb);
        lin.setValueString("TauxAMC", tauxamc);
        lin.setValueString("CodeAccordEP", accordEP);
        lin.setValueString("DateEP", dateEP);
        lin.setValueString("IDEP", identifiantEP);
        lin.setValueString("ALD", aldlie);
        lin.setValueString("IDReseauFiliereSoins", idreseaufil);
        lin.setValueString("IDLieuExercice", idLieuExercice);
        lin.setValueString("TopPrevCommuneAMO", prevAMO);
        // prevAMO fills the AMO column above and prevAMC fills the AMC column.
        lin.setValueString("TopPrevCommuneAMC", prevAMC);
        lin.setValueString("QualifDispositifPrevention", QualifDispPrev);
        lin.setValueString("NumFormuleAMC", numformuleAMC);
        // As in dossierComplAMC_TableIn, valeursformule must hold at least eight entries, mapped
        // to the IActe formula columns. A shorter array throws after the line has already been
        // created on tin, so a reused table keeps a partly filled line.
        lin.setValueString(IActe.ACTES_PLAFOND, valeursformule[0]);
        lin.setValueString(IActe.ACTES_PDR, valeursformule[1]);
        lin.setValueString(IActe.ACTES_PTR, valeursformule[2]);
        lin.setValueString(IActe.ACTES_PMRO, valeursformule[3]);
        lin.setValueString(IActe.ACTES_PPMSS, valeursformule[4]);
        lin.setValueString(IActe.ACTES_PTM, valeursformule[5]);
        lin.setValueString(IActe.ACTES_FORFAIT, valeursformule[6]);
        lin.setValueString(IActe.ACTES_PCTHEORIQUE, valeursformule[7]);

        // The returned table is the one passed in when it had headers, not a copy.
        return tin;
    }

    /* ***********************************************************************************
     ************************** Mise à jour d'un forçage d'un acte **************************
     *********************************************************************************** */
    public static String updateForcage_Cmd(Table<?> tsend, String IDLabo, String numDossier, String pk_acte, boolean bAnnuler) {
        // pk_FORCAGE is always sent as the empty string. The act is identified by laboratory,
        // dossier and pk_ACTE.
        Parametre p1 = Enums.V_FORCAGE_UP_PARAM.pk_FORCAGE.getParametre().setValue("");
        Parametre p2 = Enums.V_FORCAGE_UP_PARAM.IDLabo.getParametre().setValue(IDLabo);
        Parametre p3 = Enums.V_FORCAGE_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p4 = Enums.V_FORCAGE_UP_PARAM.pk_ACTE.getParametre().setValue(pk_acte);
        // The cancel flag goes through DbCommonUtil.booleanIn before being set, since setValue
        // takes its text form.
        Parametre p5 = Enums.V_FORCAGE_UP_PARAM.Annuler.getParametre().setValue(DbCommonUtil.booleanIn(bAnnuler));

        String cmd = Parametre.buildRequete(DbRequeteDossier.TRAITEMENT_FORCAGE_UPDATE_FORCAGE, p1, p2, p3, p4, p5);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Gestion des prestations demandées à l'utilisateur  **************************
     *********************************************************************************** */
    public static String updateQuestionCmd(String idLabo, String numDossier, String pk_question, String codeAction) {
        // A question row is selected by pk_question, and codeAction is sent with the laboratory
        // and dossier.
        Parametre p1 = Enums.DOSSIER_QUESTION_UP_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.DOSSIER_QUESTION_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.DOSSIER_QUESTION_UP_PARAM.pk_Question.getParametre().setValue(pk_question);
        Parametre p4 = Enums.DOSSIER_QUESTION_UP_PARAM.CodeAction.getParametre().setValue(codeAction);
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_QUESTION, p1, p2, p3, p4);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour des totaux des actes **************************
     *********************************************************************************** */
    public static String updateTotalActesCmd(String idLabo, String numDossier, String numgroupe) {
        // Updates the act totals of one group, identified by numgroupe within the dossier.
        Parametre p1 = Enums.TOTAL_ACTES_UP_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.TOTAL_ACTES_UP_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.TOTAL_ACTES_UP_PARAM.NumGroupe.getParametre().setValue(numgroupe);
        String cmd = Parametre.buildRequete(DbRequeteDossier.ACTES_UPDATE_TOTAL_ACTES, p1, p2, p3);

        return cmd;
    }

    /**
     * Builds one line with the AMO, AMC and patient shares and the first and last act numbers of
     * the range the totals cover.
     */
    public static Table<?> updateTotalActesTable_In(String partAMO, String partAMC, String partPatient, String numdeb, String numfin) {
        Table<?> tin = new TableLocal(IActe.BLOC_TOTAL_ACTES);
        ILigne<?> lin = tin.createLine();
        lin.setValueString("PartAMO", partAMO);
        lin.setValueString("PartAMC", partAMC);
        lin.setValueString("PartPatient", partPatient);
        lin.setValueString("DebutActes", numdeb);
        lin.setValueString("FinActes", numfin);
        return tin;
    }

    /* ***********************************************************************************
     ************************** Récupère à partie de plusieurs dossiers, les informations **************************
     *********************************************************************************** */
    public static String getDossierListe_Cmd(String idLabo, String numdossier) throws ExceptionMelmevan {
        // Reads the list for one laboratory and dossier using the list enum. The declared
        // ExceptionMelmevan is thrown by nothing in this body.
        Parametre p1 = Enums.V_DOSSIER_LISTE_GET_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.V_DOSSIER_LISTE_GET_PARAM.NumDossier.getParametre().setValue(numdossier);

        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_DOSSIER_GET_DOSSIER_LISTE, p1, p2);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Permet de créer ou de mettre à jour un dossier **************************
     *********************************************************************************** */
    public static String updateDossierGen_Cmd(String idLabo, String numDossier, IDossier.DOSSIER_TYPE type, String info, String dateDossier) {

        // Creates or updates a dossier by number.
        Parametre p1 = Enums.DOSSIER_CREATE_NUM_PARAM.IDLabo.getParametre().setValue(idLabo);
        Parametre p2 = Enums.DOSSIER_CREATE_NUM_PARAM.NumDossier.getParametre().setValue(numDossier);
        // A null type is sent as the empty string rather than failing. creationDossier, by
        // contrast, calls type.toString() directly.
        Parametre p3 = Enums.DOSSIER_CREATE_NUM_PARAM.TypeDossier.getParametre().setValue((type == null) ? "" : type.toString());
        Parametre p4 = Enums.DOSSIER_CREATE_NUM_PARAM.Information.getParametre().setValue(info);
        Parametre p5 = Enums.DOSSIER_CREATE_NUM_PARAM.DateDossier.getParametre().setValue(dateDossier);

        // Five parameters are sent to the insert-or-update request: laboratory, number, type,
        // information and date.
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_INSERT_UPDATE_DOSSIER_GEN, p1, p2, p3, p4, p5);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Création d'un dossier **************************
     *********************************************************************************** */
    public static String creationDossier(String idlabo, IDossier.DOSSIER_TYPE type, String info, String date) {

        // Creation takes no dossier number, only laboratory, type, information and date.
        Parametre p1 = Enums.DOSSIER_CREATE_PARAM.IDLabo.getParametre().setValue(idlabo);
        // A null type throws NullPointerException here, since toString is called without a check.
        Parametre p2 = Enums.DOSSIER_CREATE_PARAM.TypeDossier.getParametre().setValue(type.toString());
        Parametre p3 = Enums.DOSSIER_CREATE_PARAM.Information.getParametre().setValue(info);
        Parametre p4 = Enums.DOSSIER_CREATE_PARAM.DateDossier.getParametre().setValue(date);
        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_NEW_DOSSIER_GEN, p1, p2, p3, p4);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Permet de supprimer un dossier **************************
     *********************************************************************************** */
    public static String supprimerDossier(String idlabo, String numDossier, String numfactps, String datePrescr) {

        // Deletion is keyed by laboratory, dossier, invoicing professional identifier and
        // prescription date. These are sent to the admin request.
        Parametre p1 = Enums.ADM_DOSSIER_TEST_SUPPR_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.ADM_DOSSIER_TEST_SUPPR_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.ADM_DOSSIER_TEST_SUPPR_PARAM.NumIDFactPS.getParametre().setValue(numfactps);
        Parametre p4 = Enums.ADM_DOSSIER_TEST_SUPPR_PARAM.DatePrescription.getParametre().setValue(datePrescr);

        String cmd = Parametre.buildRequete(DbRequeteDossier.ROW_ADMIN_SUPPRIMER_DOSSIER_TEST, p1, p2, p3, p4);
        return cmd;
    }

    /* ***********************************************************************************
     ************************** Mise à jour de dossier **************************
     *********************************************************************************** */
    public static String updateDossierEtat_Cmd(String idlabo, String dossier) throws ParameterException {
        // RequeteParametree receives the enum class and the request name. add pairs each enum
        // constant with its value, and buildRequete may throw the declared ParameterException.
        RequeteParametree req = new RequeteParametree(Enums.DOSSIER_ETAT_UP_PARAM.class, DOSSIER_UPDATE_DOSSIER_ETAT);
        req.add(Enums.DOSSIER_ETAT_UP_PARAM.IDLabo, idlabo);
        req.add(Enums.DOSSIER_ETAT_UP_PARAM.NumDossier, dossier);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** objet pour la table d'envoi de la mise à jour d'un dossier ***/
    public static Table<?> updateDossierEtat_TableIn(IDossier.EtatAMO etatAMO, IDossier.EtatFactAMC etatfact, IDossier.EtatAMC etatAMC) {
        // The state values come from the update table. A null in any of the three state arguments
        // throws NullPointerException at its toString call.
        Table<?> tin = new TableLocal(IDossier.BLOC_DOSSIER_ETAT);
        ILigne<?> lin = tin.createLine();
        // EtatAMO, EtatFact and EtatAMC each store the text of their enum.
        lin.setValueString("EtatAMO", etatAMO.toString());
        lin.setValueString("EtatFact", etatfact.toString());
        lin.setValueString("EtatAMC", etatAMC.toString());
        return tin;
    }

    /* ***********************************************************************************
     ************************** Lecture de dossier des STS **************************
     *********************************************************************************** */
    public static String getDossierSTS_Cmd(String idlabo, String dossier) throws ParameterException {
        // The STS read is keyed by laboratory and dossier through RequeteParametree.
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_STS_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER_STS);
        req.add(Enums.V_DOSSIER_STS_GET_PARAM.IDLabo, idlabo);
        req.add(Enums.V_DOSSIER_STS_GET_PARAM.NumDossier, dossier);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** Mise à jour de dossier des STS **************************
     *********************************************************************************** */
    public static String updateDossierSTS_Cmd(String idlabo, String dossier) throws ParameterException {
        // The STS update takes the same two keys, using the STS update enum.
        RequeteParametree req = new RequeteParametree(Enums.DOSSIER_STS_UP_PARAM.class, DOSSIER_UPDATE_DOSSIER_STS);
        req.add(Enums.DOSSIER_STS_UP_PARAM.IDLabo, idlabo);
        req.add(Enums.DOSSIER_STS_UP_PARAM.NumDossier, dossier);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** Validation d'un dossier (désactivée : requête vide) **************************
     *********************************************************************************** */
    public static String validerDossierGen_Cmd(String idlabo, String dossier, String tableDb, boolean valider) throws ParameterException {
        return "";
    }

    /* ***********************************************************************************
     ************************** Flag 9005 de la table dossier **************************
     *********************************************************************************** */
    public static RequeteParametree getDossier9005_Req() {
        // Returns the request without any value added and without building it. The caller adds
        // values through the RequeteParametree and then calls buildRequete.
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER9005_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER9005);
        return req;
    }

    /* ***********************************************************************************
     ************************** Mise à jour du flag 9005 de la table dossier **************************
     *********************************************************************************** */
    public static String updateDossier9005(String idLabo, String dossier) throws ParameterException {
        // Updates the 9005 control row of a dossier. The flag data comes from
        // updateDossier9005_TableIn.
        RequeteParametree req = new RequeteParametree(Enums.DOSSIER_CTRL_UP_PARAM.class, DOSSIER_UPDATE_DOSSIER9005);
        req.add(Enums.DOSSIER_CTRL_UP_PARAM.IDLabo, idLabo);
        req.add(Enums.DOSSIER_CTRL_UP_PARAM.NumDossier, dossier);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** objet pour la table d'envoi de la mise à jour d'un dossier ***/
    public static Table<?> updateDossier9005_TableIn(String flag, String valeur, boolean actif) {
        // One control line holds the flag name, its value and the active state.
        Table<?> tb = new TableLocal(IDossier.BLOC_DOSSIER_CTRL);
        ILigne<?> ligne = tb.createLine();
        ligne.setValueString("Flag", flag);
        ligne.setValueString("Valeur", valeur);
        // The boolean actif passes through DbCommonUtil.booleanIn to get its stored text.
        ligne.setValueString("Actif", DbCommonUtil.booleanIn(actif));
        return tb;
    }

    /* ***********************************************************************************
     ************************** Lecture des dossiers ADR, service ADR **************************
     *********************************************************************************** */
    public static String getGroupDossierADR_Cmd(String idlabo, String numDossier) throws ParameterException {
        // Sets only IDLabo and NumDossier on the ADR read enum. The date, NIR, birth and source
        // parameters are never added here.
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER_REQ_ADR);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.IDLabo, idlabo);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NumDossier, numDossier);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** Lecture des dossiers ADR, service ADR **************************
     *********************************************************************************** */
    public static String getDossierReqADR_Cmd(String dateRequete, String nir, String datenai, String rgnai, String dateReference, String source) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER_REQ_ADR);
        // Passes "%" where the other ADR reads give a laboratory and dossier. The lookup is keyed
        // instead by request date, NIR, birth date, birth rank, reference date and source.
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.IDLabo, "%");
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NumDossier, "%");
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateRequete, dateRequete);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NIR, nir);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateNaissance, datenai);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.RangNaissance, rgnai);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateReference, dateReference);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.Source, source);

        return req.buildRequete();
    }

    public static String getDossierReqADRBene_Cmd(String labo, String dossier, String nir, String datenai, String rgnai, String source) throws ParameterException {
        // The reverse of getDossierReqADR_Cmd: laboratory and dossier are given, and the request
        // and reference dates are passed as "%".
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER_REQ_ADR);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.IDLabo, labo);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NumDossier, dossier);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateRequete, "%");
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NIR, nir);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateNaissance, datenai);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.RangNaissance, rgnai);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateReference, "%");
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.Source, source);

        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** Lecture des dossiers ADR, service ADR **************************
     *********************************************************************************** */
    public static String getDossierReponseADR_Cmd(String labo, String numDossier, String dateRequete, String nir,
            String datenai, String rgnai, String dateReference, String source) throws ParameterException {
        // Fills all eight parameters of the ADR enum with real values, and sends them to the
        // response read instead of the request read.
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER_REPONSE_ADR);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.IDLabo, labo);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NumDossier, numDossier);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateRequete, dateRequete);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.NIR, nir);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateNaissance, datenai);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.RangNaissance, rgnai);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.DateReference, dateReference);
        req.add(Enums.V_DOSSIER_REQ_ADR_GET_PARAM.Source, source);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** Permet de créer une nouvelle ligne ADR  **************************
     *********************************************************************************** */
    public static String insertNewDossierReqADR_Cmd(String key) throws ParameterException {
        // A new ADR request row is created from its key alone. The row's content is built by
        // insertNewDossierReqADRTableIn.
        RequeteParametree req = new RequeteParametree(Enums.DOSSIER_REQ_ADR_NEW_PARAM.class, DOSSIER_INSERT_NEW_DOSSIER_REQ_ADR);
        req.add(Enums.DOSSIER_REQ_ADR_NEW_PARAM.pk_REQ_ADR, key);
        return req.buildRequete();
    }

    /* ***********************************************************************************
     ************************** Permet de mettre une ligne ADR  **************************
     *********************************************************************************** */
    public static String insertUpdateDossierReqADR_Cmd(String codeAction, String key) throws ParameterException {
        // codeAction and the key are sent to the insert-or-update request. Its data comes from
        // insertUpdateDossierReqADRTableIn.
        RequeteParametree req = new RequeteParametree(Enums.DOSSIER_REQ_ADR_UP_PARAM.class, DOSSIER_INSERT_UPDATE_DOSSIER_REQ_ADR);
        req.add(Enums.DOSSIER_REQ_ADR_UP_PARAM.CodeAction, codeAction);
        req.add(Enums.DOSSIER_REQ_ADR_UP_PARAM.pk_DOSSIER_REQ_ADR, key);
        return req.buildRequete();
    }

    public static Table<?> insertNewDossierReqADRTableIn(String messageid, String fichier, String numAppel, String usage, IADR.EtatADR etatADR) {
        // Builds one line for a new ADR row. The SOAP input and output file columns are always set
        // to the empty string.
        Table<?> tb = new TableLocal(IADR.BLOC_NEW_DOSSIER_ADR);

        ILigne<?> l = tb.createLine();
        l.setValueString("MessageID", messageid);
        l.setValueString("FichierReponse", fichier);
        l.setValueString("FichierSoapIn", "");
        l.setValueString("FichierSoapOut", "");
        l.setValueString("NumAppel", numAppel);
        l.setValueString("Usage", usage);
        // The ADR state is stored as the text of its enum, and a null etatADR throws
        // NullPointerException.
        l.setValueString("EtatADR", etatADR.toString());
        return tb;
    }

    /**
     * Builds one line that links the ADR row to a laboratory, dossier, FSE/DRE key and
     * beneficiary, with the call number, usage and state.
     */
    public static Table<?> insertUpdateDossierReqADRTableIn(String idlabo, String numDossier, String fk_fse_dre, String fk_bene, String numAppel, String usage, IADR.EtatADR etatADR) {
        Table<?> tb = new TableLocal(IADR.BLOC_UPDATE_DOSSIER_ADR);
        ILigne<?> l = tb.createLine();
        l.setValueString("IDLabo", idlabo);
        l.setValueString("NumDossier", numDossier);
        l.setValueString("fk_FSE_DRE", fk_fse_dre);
        l.setValueString("fk_BENE", fk_bene);
        l.setValueString("NumAppel", numAppel);
        l.setValueString("Usage", usage);
        l.setValueString("EtatADR", etatADR.toString());
        return tb;
    }

    /* ***********************************************************************************
     ************************** Permet de mettre une ligne d'opposition  **************************
     *********************************************************************************** */
    public static String insertUpdateDossierOpposition_Cmd(String codeAction, String key) throws ParameterException {
        // The same codeAction-plus-key pattern as the ADR update, using the opposition enum and
        // request name.
        RequeteParametree req = new RequeteParametree(Enums.DOSSIER_OPPOSITION_UP_PARAM.class, DOSSIER_INSERT_UPDATE_DOSSIER_OPPOSITION);
        req.add(Enums.DOSSIER_OPPOSITION_UP_PARAM.CodeAction, codeAction);
        req.add(Enums.DOSSIER_OPPOSITION_UP_PARAM.pk_OPPOSITION, key);
        return req.buildRequete();
    }

    public static Table<?> insertUpdateDossierOppositionTableIn(String idlabo, String numDossier, String fk_bene, String numSerie) {
        // One opposition line ties the laboratory, dossier and beneficiary to the Vitale card
        // serial number.
        Table<?> tb = new TableLocal(IDossier.BLOC_DOSSIER_OPPOSITION);
        ILigne<?> l = tb.createLine();
        l.setValueString("IDLabo", idlabo);
        l.setValueString("NumDossier", numDossier);
        l.setValueString("fk_BENE", fk_bene);
        l.setValueString("NumSerieCarteVitale", numSerie);
        return tb;
    }

    /* ***********************************************************************************
     ************************** Lecture des oppositions, service ADR **************************
     *********************************************************************************** */
    public static String getDossierOpposition_Cmd(String labo, String numDossier, String numSerie) throws ParameterException {
        // The opposition read is keyed by laboratory, dossier and card serial number.
        RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_OPPOSITION_GET_PARAM.class, ROW_DOSSIER_GET_DOSSIER_OPPOSITION);
        req.add(Enums.V_DOSSIER_OPPOSITION_GET_PARAM.IDLabo, labo);
        req.add(Enums.V_DOSSIER_OPPOSITION_GET_PARAM.NumDossier, numDossier);
        req.add(Enums.V_DOSSIER_OPPOSITION_GET_PARAM.NumSerieCarteVitale, numSerie);
        return req.buildRequete();
    }

    public static Table<?> dossierNatAssu_Add7_TableIn(String attestationVA, String montantAPIAS) {
        // Builds one Add7 line with the attack-victim attestation and the APIAS PEC amount, both
        // stored as given.
        Table<?> tin_dossier_compl_add7 = new TableLocal(IDossier.BLOC_DOSSIER_ADD7_NAT_ASSU);
        ILigne<?> lin = tin_dossier_compl_add7.createLine();
        lin.setValueString("AttestationVictimeAttentat", attestationVA);
        lin.setValueString("MontantPECAPIAS", montantAPIAS);
        return tin_dossier_compl_add7;
    }

    public static String dossierNatAssu_Add7Cmd(String idlabo, String dossier) {
        // Uses the general DOSSIER_UP_PARAM enum rather than a dedicated one. The command is keyed
        // by laboratory and dossier, and its data travels in the Add7 table.
        Parametre p1 = Enums.DOSSIER_UP_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = Enums.DOSSIER_UP_PARAM.NumDossier.getParametre().setValue(dossier);

        String cmd = Parametre.buildRequete(DbRequeteDossier.DOSSIER_UPDATE_DOSSIER_ADD7_NAT_ASSU, p1, p2);
        return cmd;
    }

}
