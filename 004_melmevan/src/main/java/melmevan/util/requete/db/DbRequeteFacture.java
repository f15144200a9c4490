/*
 * Builds the command strings and one-row input tables that the database layer uses to read,
 * number, update and delete invoices, lots, B2 files and messages. Most command methods fill typed
 * parameters from an enum group in Enums and pass them, with a fixed procedure name, to
 * Parametre.buildRequete. Others add values to a RequeteParametree and call its buildRequete. The
 * returned string is the only output; nothing is executed here. The table methods create a
 * TableLocal for a block constant and fill one line of string columns, and no mutable state is
 * kept between calls.
 */
package melmevan.util.requete.db;

import melmevan.constant.IB2;
import melmevan.constant.IDbAction;
import melmevan.constant.IFacture;
import melmevan.constant.ILot;
import melmevan.constant.IMessagePS;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.ValidationUtil;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

/**
 * All members are static: private procedure-name constants plus static builders that work only
 * from their arguments, so the class is used without creating an instance.
 */
@SuppressWarnings("unused")
public class DbRequeteFacture {

    /**
     * Procedure names take the form group^procedure. The ones beginning with "row:" are passed by
     * the read, list and count builders, and unprefixed ones by insert, update, numbering and
     * delete builders. The prefix is part of the string handed to the builders, so it has to be
     * kept when a name is edited.
     */
    private static final String ROW_FACTURE_GET_FACTURE_LOT_TRANSMIS = "row:Facture^GetFactureLotTransmis";
    private static final String MESSAGE_INSERT_UPDATE_MESSAGE_TOP_LECTURE = "Message^insertUpdateMessageTopLecture";
    private static final String TRAITEMENT_FACTURE_GET_DERNIERE_FACTURE = "row:TraitementFacture^GetDerniereFacture";
    private static final String TRAITEMENT_FACTURE_SUPPRIMER_FACTURE = "TraitementFacture^SupprimerFacture";

    /**
     * Message write procedures: updateMessageCmd, updateMessageFichAssocCmd, updateRSPMessageCmd
     * and supprMessageCmd each use one of these four names.
     */
    private static final String MESSAGE_INSERT_UPDATE_MESSAGE_FICHIER_ASSOC = "Message^insertUpdateMessageFichierAssoc";
    private static final String MESSAGE_INSERT_UPDATE_RSPMESSAGE = "Message^insertUpdateRSPMessage";
    private static final String MESSAGE_INSERT_UPDATE_MESSAGE = "Message^insertUpdateMessage";
    private static final String MESSAGE_SUPPRIMER_MESSAGE = "Message^supprimerMessage";

    /**
     * GetMessageListe (ROW_MESSAGE_GET_MESSAGE) is shared by getMessageCmd, which returns it bare,
     * and by getMessageDateDebutFin and getMessageTopLecture, which both build it from
     * V_MESSAGE_GET_LISTE_PARAM.
     */
    private static final String ROW_MESSAGE_GET_MESSAGE_B2 = "row:Message^GetMessageB2";
    private static final String ROW_MESSAGE_GET_MESSAGE = "row:Message^GetMessageListe";
    private static final String ROW_MESSAGE_GET_MESSAGE_FICHASSOC = "row:Message^GetMessageFichAssoc";
    private static final String ROW_MESSAGE_GET_RSPMESSAGE = "row:Message^GetRSPListe";
    private static final String ROW_MESSAGE_TRAITEMENT_LOGMAIL = "row:LogMail^GetListeLogMail";

    /**
     * Lot write procedures. supprimerLotCmd returns LOT_SUPPR_LOTSEC with no parameters, while
     * LOT_SUPPR_FSE_LOT is built with a lot key, number and date in supprimerFSELotCmd.
     */
    private static final String LOT_INSERT_NEW_LOT = "Lot^insertNewLot";
    private static final String LOT_UPDATE_ETAT = "Lot^updateEtatLot";
    private static final String LOT_ATTRIBUER_NUMERO_LOT = "Lot^AttribuerNumeroLot";
    private static final String LOT_UPDATE_GROUPES_LOT = "Lot^UpdateGroupesLot";
    private static final String LOT_SUPPR_LOTSEC = "Lot^supprimerLot";
    private static final String LOT_SUPPR_FSE_LOT = "Lot^supprimerFseLot";

    /**
     * Lot group reads: getGroupeLotCmd uses GetGroupesLot and getOrganisme_AMOLotCmd uses
     * GetOrganismeAMO.
     */
    private static final String ROW_LOT_GET_GROUPES_LOT = "row:Lot^GetGroupesLot";
    private static final String ROW_LOT_GET_ORGANISMEAMO = "row:Lot^GetOrganismeAMO";

    /**
     * GetLotDateListe is only built through RequeteParametree with V_LOT_GET_LISTE_DATE_PARAM.
     * GetLotListe is built from V_LOT_GET_LISTE_PARAM by getLotCmd, getLotDateCmd and
     * getLotPSDateCmd, and is also returned bare by getLotListCmd.
     */
    private static final String ROW_LOT_GET_LOT_DATE_LISTE = "row:Lot^GetLotDateListe";
    private static final String ROW_LOT_GET_LOT_LISTE = "row:Lot^GetLotListe";
    private static final String ROW_LOT_GET_LOT_ATTENTE_LISTE = "row:Lot^GetLotAttenteListe";

    /**
     * B2 write procedures for insert, state update, numbering and group update, used by
     * insertNewB2Cmd, updateEtatB2Cmd, AllocNumeroB2Cmd and insertNewGroupeB2Cmd.
     */
    private static final String B2_INSERT_NEW_B2 = "B2^insertNewB2";
    private static final String B2_UPDATE_ETATB2 = "B2^updateEtatB2";
    private static final String B2_ATTRIBUER_NUMERO_B2 = "B2^AttribuerNumeroB2";
    private static final String B2_UPDATE_GROUPES_B2 = "B2^UpdateGroupesB2";

    /**
     * Read name for the groups attached to a B2 file, built by getGroupeB2Cmd.
     */
    private static final String ROW_B2_GET_GROUPES_B2 = "row:B2^GetGroupesB2";

    /**
     * GetB2Liste is used by both getB2Cmd overloads and returned bare by getB2ListCmd.
     */
    private static final String ROW_B2_GET_B2_LISTE = "row:B2^GetB2Liste";

    /**
     * The three B2 deletion procedures take the same B2_SUPPR_PARAM pair, pk_B2 and NomFichier, so
     * their builders differ only in which of these names they pass.
     */
    private static final String B2_SUPPR_FSE_LOT_B2 = "B2^supprimerFseLotB2";
    private static final String B2_SUPPR_B2 = "B2^supprimerB2";
    private static final String B2_SUPPR_B2LOT = "B2^supprimerB2Lot";

    /**
     * GetFactureListe is built by getFactureListLotCmd and the seven-argument getFactureListCmd,
     * and returned bare by the no-argument getFactureListCmd.
     */
    private static final String ROW_FACTURE_GET_FACTURE_LISTE = "row:Facture^GetFactureListe";
    private static final String ROW_FACTURE_GET_FACTURE_ATTENTE_LISTE = "row:Facture^GetFactureAttenteListe";
    private static final String FACTURE_UPDATE_GROUPES_FACTURE = "Facture^UpdateGroupesFacture";

    /**
     * Numbering procedures: AllocNumeroFactureCmd uses AttribuerNumeroFacture and
     * ForcageCompteurFactureCmd uses ForcerCompteurFacture.
     */
    private static final String FACTURE_ATTRIBUER_NUMERO_FACTURE = "Facture^AttribuerNumeroFacture";
    private static final String FACTURE_FORCER_COMPTEUR_FACTURE = "Facture^ForcerCompteurFacture";

    /**
     * GetFactureDossierListe is only returned bare by getFactureDossierListCmd, and
     * insertNewFacture is built by insertNewFactureCmd.
     */
    private static final String ROW_FACTURE_GET_FACTUREDOSSIER_LISTE = "row:Facture^GetFactureDossierListe";
    private static final String FACTURE_INSERT_NEW_FACTURE = "Facture^insertNewFacture";

    /**
     * GetFacture is built by getFactureCmd from the same eight V_FACTURE_GET_PARAM values that
     * getFactureLotTransmisCmd sends to GetFactureLotTransmis.
     */
    private static final String ROW_FACTURE_GET_FACTURE = "row:Facture^GetFacture";
    private static final String FACTURE_UPDATE_ETAT = "Facture^updateEtatFacture";
    private static final String ROW_FACTURE_GETNUMGROUPESSV = "row:Facture^GetNumGroupeSSV";
    private static final String ROW_FACTURE_GET_FACTURE_DESYNCH_LISTE = "row:Facture^GetFactureDesynchListe";

    /**
     * Filters the invoice list by lab, invoice type, lot number and lot date. The dossier and
     * invoice-number entries of V_FACTURE_LISTE_PARAM are not filled, so they are not among the
     * arguments given to buildRequete.
     */
    public static String getFactureListLotCmd(String labo, String typeFacture, String numLot, String dateLot) {

        Parametre p1 = Enums.V_FACTURE_LISTE_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_FACTURE_LISTE_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        Parametre p3 = Enums.V_FACTURE_LISTE_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p4 = Enums.V_FACTURE_LISTE_PARAM.DateLot.getParametre().setValue(dateLot);
        // Count is fixed to "0" and never taken from the caller. The lot, B2 and message list
        // builders below fix it the same way.
        Parametre p5 = Enums.V_FACTURE_LISTE_PARAM.Count.getParametre().setValue("0");

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_FACTURE_GET_FACTURE_LISTE, p1, p2, p3, p4, p5);
        return cmd;
    }

    /**
     * Uses the same procedure and parameter group as getFactureListLotCmd, and also fills
     * NumDossier and NumFacture. The two methods differ only in which V_FACTURE_LISTE_PARAM
     * entries reach buildRequete.
     */
    public static String getFactureListCmd(String labo, String numDossier, String numFacture, String typeFacture,
            String dateFacture, String numLot, String dateLot) {

        Parametre p1 = Enums.V_FACTURE_LISTE_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_FACTURE_LISTE_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.V_FACTURE_LISTE_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p4 = Enums.V_FACTURE_LISTE_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        Parametre p5 = Enums.V_FACTURE_LISTE_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p6 = Enums.V_FACTURE_LISTE_PARAM.DateLot.getParametre().setValue(dateLot);
        // Seven values are handed to buildRequete in the order p1 to p7, with Count last as in the
        // other list builders.
        Parametre p7 = Enums.V_FACTURE_LISTE_PARAM.Count.getParametre().setValue("0");

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_FACTURE_GET_FACTURE_LISTE, p1, p2, p3, p4, p5, p6, p7);
        return cmd;
    }

    /**
     * Takes the same eight arguments and fills the same V_FACTURE_GET_PARAM entries as
     * getFactureCmd. Only the procedure name differs: GetFactureLotTransmis here, GetFacture
     * there.
     */
    public static String getFactureLotTransmisCmd(String labo, String numDossier,
            String numFacture, String typeFacture, String modeSecurisation, String numFactInit,
            String numGroupe, String dateFacture) {

        Parametre p1 = Enums.V_FACTURE_GET_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_FACTURE_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.V_FACTURE_GET_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p4 = Enums.V_FACTURE_GET_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        Parametre p5 = Enums.V_FACTURE_GET_PARAM.ModeSecurisation.getParametre().setValue(modeSecurisation);
        Parametre p6 = Enums.V_FACTURE_GET_PARAM.NumFactureInitiale.getParametre().setValue(numFactInit);
        Parametre p7 = Enums.V_FACTURE_GET_PARAM.NumGroupe.getParametre().setValue(numGroupe);
        Parametre p8 = Enums.V_FACTURE_GET_PARAM.DateFacturation.getParametre().setValue(dateFacture);

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_FACTURE_GET_FACTURE_LOT_TRANSMIS, p1, p2, p3, p4, p5, p6, p7, p8);
        return cmd;

    }

    /**
     * Builds the single-invoice read keyed by lab, dossier, invoice number, type, securing mode,
     * initial invoice number, group number and invoicing date, each sent as the caller's string.
     */
    public static String getFactureCmd(String labo, String numDossier,
            String numFacture, String typeFacture, String modeSecurisation, String numFactInit,
            String numGroupe, String dateFacture) {

        Parametre p1 = Enums.V_FACTURE_GET_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_FACTURE_GET_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.V_FACTURE_GET_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p4 = Enums.V_FACTURE_GET_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        Parametre p5 = Enums.V_FACTURE_GET_PARAM.ModeSecurisation.getParametre().setValue(modeSecurisation);
        Parametre p6 = Enums.V_FACTURE_GET_PARAM.NumFactureInitiale.getParametre().setValue(numFactInit);
        Parametre p7 = Enums.V_FACTURE_GET_PARAM.NumGroupe.getParametre().setValue(numGroupe);
        Parametre p8 = Enums.V_FACTURE_GET_PARAM.DateFacturation.getParametre().setValue(dateFacture);

        // The procedure name is the first argument and the eight parameters follow. This is the
        // shape of every Parametre.buildRequete call in this class.
        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_FACTURE_GET_FACTURE, p1, p2, p3, p4, p5, p6, p7, p8);
        return cmd;

    }

    /**
     * Builds the invoice insert from FACTURE_SECURISER_PARAM. The invoicing date is not a
     * parameter here; DateFacturation appears instead as a column filled by
     * insertNewFactureTable_In.
     */
    public static String insertNewFactureCmd(String labo, String numDossier,
            String numFacture, String typeFacture, String modeSecu, String numFactInit,
            String numGroupe) {

        Parametre p1 = Enums.FACTURE_SECURISER_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.FACTURE_SECURISER_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.FACTURE_SECURISER_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p4 = Enums.FACTURE_SECURISER_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        Parametre p5 = Enums.FACTURE_SECURISER_PARAM.ModeSecurisation.getParametre().setValue(modeSecu);
        Parametre p6 = Enums.FACTURE_SECURISER_PARAM.NumFactureInitiale.getParametre().setValue(numFactInit);
        Parametre p7 = Enums.FACTURE_SECURISER_PARAM.NumGroupe.getParametre().setValue(numGroupe);

        String cmd = Parametre.buildRequete(DbRequeteFacture.FACTURE_INSERT_NEW_FACTURE, p1, p2, p3, p4, p5, p6, p7);
        return cmd;
    }

    /**
     * Fills one row of block BLOC_FACTURES_FORMATER with the invoice file facts: date, CRL, CRL
     * length, file length, file name and directory. Every value is stored as the given string, so
     * lengths are neither computed nor checked here, and a caller passes a value such as "1024"
     * already formatted.
     */
    public static Table<?> insertNewFactureTable_In(String datefact, String crl,
            String longueurcrl, String longueurfich, String nomfichier, String rep) {

        // The block constant chosen here selects the TableLocal layout. Each table builder uses a
        // different block from IFacture, ILot, IB2 or IMessagePS.
        Table<?> tin = new TableLocal(IFacture.BLOC_FACTURES_FORMATER);

        ILigne<?> lin = tin.createLine();
        // Column names are literal strings and are not checked against anything in this class, so
        // a misspelled name is not caught when this method runs.
        lin.setValueString("DateFacturation", datefact);
        lin.setValueString("CRL", crl);
        lin.setValueString("LongueurCRL", longueurcrl);
        lin.setValueString("LongueurFichier", longueurfich);
        lin.setValueString("NomFichier", nomfichier);
        lin.setValueString("Repertoire", rep);

        return tin;
    }

    /**
     * Asks the numbering procedure for an invoice number from lab, dossier and the last invoice
     * number. The action code is a free String here, unlike the IDbAction.ACTION taken by the
     * group builders, so no enum limits its value.
     */
    public static String AllocNumeroFactureCmd(String labo, String numDossier, String numFacture, String action) {

        Parametre p1 = Enums.ALLOC_FACTURE_NUM_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.ALLOC_FACTURE_NUM_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.ALLOC_FACTURE_NUM_PARAM.DerniereFacture.getParametre().setValue(numFacture);
        Parametre p4 = Enums.ALLOC_FACTURE_NUM_PARAM.CodeAction.getParametre().setValue(action);

        String cmd = Parametre.buildRequete(DbRequeteFacture.FACTURE_ATTRIBUER_NUMERO_FACTURE, p1, p2, p3, p4);
        return cmd;
    }

    /**
     * Forces the invoice counter to a given last number for one counter type, and builds a command
     * with only two parameters.
     */
    public static String ForcageCompteurFactureCmd(String numFacture, IFacture.PROP_COUNT typecount) {

        Parametre p1 = Enums.FORCAGE_COMPTEUR_NUM_PARAM.DerniereFacture.getParametre().setValue(numFacture);
        // The counter type sent is typecount.getCountBase(), not the enum's toString(). A null
        // typecount throws NullPointerException before any command is built.
        Parametre p2 = Enums.FORCAGE_COMPTEUR_NUM_PARAM.TypeCount.getParametre().setValue(typecount.getCountBase());

        String cmd = Parametre.buildRequete(DbRequeteFacture.FACTURE_FORCER_COMPTEUR_FACTURE, p1, p2);
        return cmd;
    }

    /**
     * Records an invoice in its group table, keyed by pk_FSE_DRE plus invoice number and type.
     */
    public static String insertNewGroupeSSVCmd(String key, String numFacture, String typeFacture, IDbAction.ACTION action) {

        Parametre p1 = Enums.GROUPESSV_FACT_UP_PARAM.pk_FSE_DRE.getParametre().setValue(key);
        Parametre p2 = Enums.GROUPESSV_FACT_UP_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p3 = Enums.GROUPESSV_FACT_UP_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        // The code sent is action.toString(), so a null action throws NullPointerException here.
        Parametre p4 = Enums.GROUPESSV_FACT_UP_PARAM.CodeAction.getParametre().setValue(action.toString());

        String cmd = Parametre.buildRequete(DbRequeteFacture.FACTURE_UPDATE_GROUPES_FACTURE, p1, p2, p3, p4);
        return cmd;
    }

    /**
     * Builds the invoice state update from the same identifying values as getFactureCmd minus the
     * date, plus a free-text action code. The state values themselves are columns filled by
     * updateEtatFactureTable_In.
     */
    public static String updateEtatFactureCmd(String labo, String numDossier,
            String numFacture, String typeFacture, String modeSecu, String numFactInit,
            String numGroupe, String codeAction) {

        Parametre p1 = Enums.FACTURE_UPDATE_ETAT_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.FACTURE_UPDATE_ETAT_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.FACTURE_UPDATE_ETAT_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p4 = Enums.FACTURE_UPDATE_ETAT_PARAM.TypeFacture.getParametre().setValue(typeFacture);
        Parametre p5 = Enums.FACTURE_UPDATE_ETAT_PARAM.ModeSecurisation.getParametre().setValue(modeSecu);
        Parametre p6 = Enums.FACTURE_UPDATE_ETAT_PARAM.NumFactureInitiale.getParametre().setValue(numFactInit);
        Parametre p7 = Enums.FACTURE_UPDATE_ETAT_PARAM.NumGroupe.getParametre().setValue(numGroupe);
        Parametre p8 = Enums.FACTURE_UPDATE_ETAT_PARAM.CodeAction.getParametre().setValue(codeAction);

        String cmd = Parametre.buildRequete(DbRequeteFacture.FACTURE_UPDATE_ETAT, p1, p2, p3, p4, p5, p6, p7, p8);
        return cmd;

    }

    /**
     * Fills one row of block BLOC_FSE_DRE_ETAT with the lot link, a transmission flag and the
     * invoice state.
     */
    public static Table<?> updateEtatFactureTable_In(String fk_lot, boolean addTransmission,
            IFacture.EtatFacture etat) {

        Table<?> tin = new TableLocal(IFacture.BLOC_FSE_DRE_ETAT);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("fk_LOT", fk_lot);
        // The boolean becomes a one-character string: true gives "1" and false gives "0". The same
        // encoding appears in the lot and B2 table builders.
        lin.setValueString("NbTransmission", (addTransmission ? "1" : "0"));
        // etat.toString() is evaluated while the row is filled, so a null etat throws
        // NullPointerException after the fk_LOT and NbTransmission columns are already set.
        lin.setValueString("EtatFacture", etat.toString());

        return tin;
    }

    /**
     * Sends a recycling flag for one dossier of a lab. flagRecyclage is passed through unchanged
     * as a string.
     */
    public static String forcerRecyclageCmd(String labo, String numDossier, String flagRecyclage) {

        Parametre p1 = Enums.DOSSIER_RECYC_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.DOSSIER_RECYC_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.DOSSIER_RECYC_PARAM.FlagRecyclage.getParametre().setValue(flagRecyclage);

        // The procedure name is written inline here rather than kept among the constants, so a
        // search of the constants does not find it.
        String cmd = Parametre.buildRequete("TraitementFacture^ForcerRecyclage", p1, p2, p3);
        return cmd;
    }

    /**
     * Builds the invoice deletion from lab, dossier, invoice number and initial invoice number,
     * all taken from FACTURE_SUPPR_PARAM.
     */
    public static String supprimerFactureCmd(String labo, String numDossier,
            String numFacture, String typeFacture, String modeSecu, String numFactInit,
            String numGroupe) {

        Parametre p1 = Enums.FACTURE_SUPPR_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.FACTURE_SUPPR_PARAM.NumDossier.getParametre().setValue(numDossier);
        Parametre p3 = Enums.FACTURE_SUPPR_PARAM.NumFacture.getParametre().setValue(numFacture);
        Parametre p6 = Enums.FACTURE_SUPPR_PARAM.NumFactureInitiale.getParametre().setValue(numFactInit);

        String cmd = Parametre.buildRequete(DbRequeteFacture.TRAITEMENT_FACTURE_SUPPRIMER_FACTURE, p1, p2, p3, p6);
        return cmd;
    }

    /**
     * Builds the read for the last invoice of a lab, with IDLabo as its single parameter.
     */
    public static String getDerniereFactureCmd(String labo, String numidfactps) {

        Parametre p1 = Enums.V_FACTURE_LAST_PARAM.IDLabo.getParametre().setValue(labo);

        String cmd = Parametre.buildRequete(DbRequeteFacture.TRAITEMENT_FACTURE_GET_DERNIERE_FACTURE, p1);
        return cmd;
    }

    /**
     * This no-argument overload returns the bare procedure name with no parameters attached, as do
     * the other no-argument builders. Any filter must then be added by the caller.
     */
    public static String getFactureListCmd() {
        return DbRequeteFacture.ROW_FACTURE_GET_FACTURE_LISTE;
    }

    /**
     * Bare name for the dossier-level invoice list, with no parameters attached.
     */
    public static String getFactureDossierListCmd() {
        return DbRequeteFacture.ROW_FACTURE_GET_FACTUREDOSSIER_LISTE;
    }

    public static String getFactureAttenteListCmd() {
        return DbRequeteFacture.ROW_FACTURE_GET_FACTURE_ATTENTE_LISTE;
    }


    /**
     * Bare name for the desynchronised invoice list, with no parameters attached.
     */
    public static String getFactureDesynchListCmd() {
        return DbRequeteFacture.ROW_FACTURE_GET_FACTURE_DESYNCH_LISTE;
    }

    /**
     * Builds the lot insert from lab and lot number only. The lot file facts are columns filled by
     * insertNewLotTable_In.
     */
    public static String insertNewLotCmd(String labo, String numLot) {

        Parametre p1 = Enums.LOT_SECURISER_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.LOT_SECURISER_PARAM.NumLot.getParametre().setValue(numLot);

        String cmd = Parametre.buildRequete(LOT_INSERT_NEW_LOT, p1, p2);
        return cmd;
    }

    /**
     * Fills one row of block BLOC_LOT_FORMATER. Its columns mirror the invoice file row with the
     * suffix Lot and a CRF checksum field, and it also carries NbTransmission.
     */
    public static Table<?> insertNewLotTable_In(String datelot, String crf,
            String longueurcrf, String longueurfich, String nomfichier, String rep, boolean addTransmission) {

        Table<?> tin = new TableLocal(ILot.BLOC_LOT_FORMATER);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("DateLot", datelot);
        lin.setValueString("CRF", crf);
        lin.setValueString("LongueurCRF", longueurcrf);
        lin.setValueString("LongueurFichierLot", longueurfich);
        lin.setValueString("NomFichierLot", nomfichier);
        lin.setValueString("RepertoireLot", rep);
        // For example, addTransmission set to true stores "1", and set to false stores "0".
        lin.setValueString("NbTransmission", (addTransmission ? "1" : "0"));

        return tin;
    }

    /**
     * Asks for a lot number from lab, last lot number and lot type. Both typeLot and the action
     * code are free strings.
     */
    public static String AllocNumeroLotCmd(String labo, String numLot, String typeLot, String action) {

        Parametre p1 = Enums.ALLOC_LOT_NUM_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.ALLOC_LOT_NUM_PARAM.DernierLot.getParametre().setValue(numLot);
        Parametre p3 = Enums.ALLOC_LOT_NUM_PARAM.TypeLot.getParametre().setValue(typeLot);
        Parametre p4 = Enums.ALLOC_LOT_NUM_PARAM.CodeAction.getParametre().setValue(action);

        String cmd = Parametre.buildRequete(DbRequeteFacture.LOT_ATTRIBUER_NUMERO_LOT, p1, p2, p3, p4);
        return cmd;
    }

    /**
     * Has the same shape as insertNewGroupeSSVCmd but for a lot: pk_LOT, lot number and flux type,
     * with action.toString() as the code. A null action throws NullPointerException.
     */
    public static String insertNewGroupeLotCmd(String key, String numLot, String typeFlux, IDbAction.ACTION action) {

        Parametre p1 = Enums.GROUPESSV_LOT_UP_PARAM.pk_LOT.getParametre().setValue(key);
        Parametre p2 = Enums.GROUPESSV_LOT_UP_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p3 = Enums.GROUPESSV_LOT_UP_PARAM.TypeFlux.getParametre().setValue(typeFlux);
        Parametre p4 = Enums.GROUPESSV_LOT_UP_PARAM.CodeAction.getParametre().setValue(action.toString());

        String cmd = Parametre.buildRequete(DbRequeteFacture.LOT_UPDATE_GROUPES_LOT, p1, p2, p3, p4);
        return cmd;
    }

    /**
     * Identifies the lot both by pk_LOT and by lab plus lot number, and sends all three values
     * together with the free-text action code.
     */
    public static String updateEtatLotCmd(String pk_lot, String labo, String numLot, String codeAction) {

        Parametre p1 = Enums.LOT_UPDATE_ETAT_PARAM.pk_LOT.getParametre().setValue(pk_lot);
        Parametre p2 = Enums.LOT_UPDATE_ETAT_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p3 = Enums.LOT_UPDATE_ETAT_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p4 = Enums.LOT_UPDATE_ETAT_PARAM.CodeAction.getParametre().setValue(codeAction);

        String cmd = Parametre.buildRequete(DbRequeteFacture.LOT_UPDATE_ETAT, p1, p2, p3, p4);
        return cmd;

    }

    /**
     * Fills one row of block BLOC_LOT_ETAT that carries both the lot state and a state for its
     * invoices, plus links to a B2 file and a message attachment. Both enum arguments go through
     * toString(), so a null value for either throws NullPointerException.
     */
    public static Table<?> updateEtatLotTable_In(String fk_b2, boolean addTransmission, String fk_message_fich,
            ILot.EtatLot etat, IFacture.EtatFacture etatfactures) {

        Table<?> tin = new TableLocal(ILot.BLOC_LOT_ETAT);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("fk_B2", fk_b2);
        lin.setValueString("NbTransmission", (addTransmission ? "1" : "0"));
        lin.setValueString("EtatLot", etat.toString());
        // The invoice state is set here as a column of the lot row, so one state update can set
        // the lot and its invoices.
        lin.setValueString("EtatFacture", etatfactures.toString());
        lin.setValueString("fk_MESSAGE_FICH_ASSOC", fk_message_fich);

        return tin;
    }

    /**
     * Returns only the procedure name. The lot to delete is not part of this string.
     */
    public static String supprimerLotCmd() {
        return DbRequeteFacture.LOT_SUPPR_LOTSEC;
    }

    /**
     * Deletes the invoices of one lot, identified by key, number and date, each sent as a string.
     */
    public static String supprimerFSELotCmd(String pk_Lot, String numLot, String dateLot) {

        Parametre p1 = Enums.LOT_SUPPR_PARAM.pk_LOT.getParametre().setValue(pk_Lot);
        Parametre p2 = Enums.LOT_SUPPR_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p3 = Enums.LOT_SUPPR_PARAM.DateLot.getParametre().setValue(dateLot);

        String cmd = Parametre.buildRequete(DbRequeteFacture.LOT_SUPPR_FSE_LOT, p1, p2, p3);
        return cmd;
    }

    public static String getLotListCmd() {
        return DbRequeteFacture.ROW_LOT_GET_LOT_LISTE;
    }

    public static String getLotAttenteListCmd() {
        return DbRequeteFacture.ROW_LOT_GET_LOT_ATTENTE_LISTE;
    }

    /**
     * Filters the lot list by lab, number, state, B2 file name and sort key. The state is free
     * text here, whereas getLotDateCmd takes an ILot.EtatLot and converts it.
     */
    public static String getLotCmd(String labo, String numLot, String nomIDFichierB2, String etatLot, String tri) {

        Parametre p1 = Enums.V_LOT_GET_LISTE_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_LOT_GET_LISTE_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p3 = Enums.V_LOT_GET_LISTE_PARAM.EtatLot.getParametre().setValue(etatLot);
        Parametre p4 = Enums.V_LOT_GET_LISTE_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);
        Parametre p5 = Enums.V_LOT_GET_LISTE_PARAM.tri.getParametre().setValue(tri);
        Parametre p6 = Enums.V_LOT_GET_LISTE_PARAM.Count.getParametre().setValue("0");

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_LOT_GET_LOT_LISTE, p1, p2, p3, p4, p5, p6);
        return cmd;
    }

    /**
     * Adds DateLot to the filters and takes the state as ILot.EtatLot, so a null etatLot throws
     * NullPointerException. It sends no B2 file name filter.
     */
    public static String getLotDateCmd(String labo, String numLot, String dateLot, ILot.EtatLot etatLot, String tri) {

        Parametre p1 = Enums.V_LOT_GET_LISTE_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_LOT_GET_LISTE_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p3 = Enums.V_LOT_GET_LISTE_PARAM.DateLot.getParametre().setValue(dateLot);
        Parametre p4 = Enums.V_LOT_GET_LISTE_PARAM.EtatLot.getParametre().setValue(etatLot.toString());
        Parametre p5 = Enums.V_LOT_GET_LISTE_PARAM.tri.getParametre().setValue(tri);
        Parametre p6 = Enums.V_LOT_GET_LISTE_PARAM.Count.getParametre().setValue("0");

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_LOT_GET_LOT_LISTE, p1, p2, p3, p4, p5, p6);
        return cmd;
    }

    /**
     * Queries lots by practitioner number instead of lab. date0000 is sent unchanged as DateLot.
     */
    public static String getLotPSDateCmd(String numPS, String numLot, String date0000, String etatLot, String tri) {

        // IDLabo is always "%" here rather than a caller value, and NumIDFactPS carries the numPS
        // argument.
        Parametre p1 = Enums.V_LOT_GET_LISTE_PARAM.IDLabo.getParametre().setValue("%");
        Parametre p2 = Enums.V_LOT_GET_LISTE_PARAM.NumIDFactPS.getParametre().setValue(numPS);
        Parametre p3 = Enums.V_LOT_GET_LISTE_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p4 = Enums.V_LOT_GET_LISTE_PARAM.DateLot.getParametre().setValue(date0000);
        Parametre p5 = Enums.V_LOT_GET_LISTE_PARAM.EtatLot.getParametre().setValue(etatLot);
        Parametre p6 = Enums.V_LOT_GET_LISTE_PARAM.tri.getParametre().setValue(tri);
        Parametre p7 = Enums.V_LOT_GET_LISTE_PARAM.Count.getParametre().setValue("0");

        // This method sends seven parameters to the same GetLotListe procedure that getLotCmd and
        // getLotDateCmd call with six.
        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_LOT_GET_LOT_LISTE, p1, p2, p3, p4, p5, p6, p7);
        return cmd;
    }

    /**
     * Retourne une requete sur les lots emis pendant une période
     *
     * @param labo
     * @param etatLot
     * @param dateDebutLot
     * @param dateFinLot
     * @param tri
     * @return
     */
    public static String getLotEmisPeriodeCmd(String labo, String etatLot, String dateDebutLot, String dateFinLot, String tri)
            throws ParameterException {

        // cree la requete parametrée avec la liste des parametres de requete spécifique à la vue 
        RequeteParametree req = new RequeteParametree(Enums.V_LOT_GET_LISTE_DATE_PARAM.class, DbRequeteFacture.ROW_LOT_GET_LOT_DATE_LISTE);

        // ajoute les parametres
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.IDLabo, labo);
        // Apart from lab, state, date range and sort key, the filters NumLot, NomIDFichierB2 and
        // NbTransmissionMin are always the fixed value "%", so the caller controls only those four
        // values.
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.NumLot, "%");
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.EtatLot, etatLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.DateDebutLot, dateDebutLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.DateFinLot, dateFinLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.NomIDFichierB2, "%");
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.NbTransmissionMin, "%");
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.tri, tri);
        // Count is added last with "0", as in getLotPeriodeCmd, before the request is built.
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.Count, "0");
        // buildRequete assembles the string from the values added above. The add calls are what
        // the throws ParameterException declaration covers.
        String cmd = req.buildRequete();

        return cmd;
    }

    /**
     * Retourne une requete sur les lots émis pendant une période et en filtrant
     * sur les autres parametres de filtrage
     *
     * @param labo
     * @param numLot
     * @param nomIDFichierB2
     * @param etatLot
     * @param dateDebutLot
     * @param dateFinLot
     * @param nbTransmissionMin
     * @param tri
     * @return
     */
    public static String getLotPeriodeCmd(String labo, String numLot, String nomIDFichierB2, String etatLot,
            String dateDebutLot, String dateFinLot, int nbTransmissionMin, String tri) throws ParameterException {

        // cree la requete parametrée avec la liste des parametres de requete spécifique à la vue 
        RequeteParametree req = new RequeteParametree(Enums.V_LOT_GET_LISTE_DATE_PARAM.class, DbRequeteFacture.ROW_LOT_GET_LOT_DATE_LISTE);

        // ajoute les parametres
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.IDLabo, labo);
        // Every filter of the date-range view comes from the caller, unlike getLotEmisPeriodeCmd,
        // which fixes NumLot and NomIDFichierB2 to "%".
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.NumLot, numLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.EtatLot, etatLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.DateDebutLot, dateDebutLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.DateFinLot, dateFinLot);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.NomIDFichierB2, nomIDFichierB2);
        // The int is turned into decimal text, for example 2 becomes "2". A number is always sent
        // here, never the "%" used by getLotEmisPeriodeCmd.
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.NbTransmissionMin, String.valueOf(nbTransmissionMin));
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.tri, tri);
        req.add(Enums.V_LOT_GET_LISTE_DATE_PARAM.Count, "0");
        String cmd = req.buildRequete();

        return cmd;
    }

    /**
     * Reads the groups of one lot, filtered by pk_LOT, lab, lot number and flux type.
     */
    public static String getGroupeLotCmd(String pk_lot, String labo, String numIDFactPS, String numLot, String typeFlux) {

        Parametre p1 = Enums.GROUPESSV_LOT_GET_PARAM.pk_LOT.getParametre().setValue(pk_lot);
        // This group spells the lab entry IDlabo, unlike the IDLabo of other groups. Code copied
        // between groups must keep each group's own spelling.
        Parametre p2 = Enums.GROUPESSV_LOT_GET_PARAM.IDlabo.getParametre().setValue(labo);
        Parametre p3 = Enums.GROUPESSV_LOT_GET_PARAM.NumLot.getParametre().setValue(numLot);
        Parametre p4 = Enums.GROUPESSV_LOT_GET_PARAM.TypeFlux.getParametre().setValue(typeFlux);

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_LOT_GET_GROUPES_LOT, p1, p2, p3, p4);
        return cmd;
    }

    /**
     * Reads the AMO organism for one lot and group number from LOT_GET_ORGANISME_AMO_PARAM.
     */
    public static String getOrganisme_AMOLotCmd(String pk_lot, String numGroupe) {

        Parametre p1 = Enums.LOT_GET_ORGANISME_AMO_PARAM.pk_LOT.getParametre().setValue(pk_lot);
        Parametre p2 = Enums.LOT_GET_ORGANISME_AMO_PARAM.NumGroupe.getParametre().setValue(numGroupe);

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_LOT_GET_ORGANISMEAMO, p1, p2);
        return cmd;
    }

    /**
     * Reads the group number for one invoice key, pk_FSE_DRE, and a group number.
     */
    public static String getNumGroupeSSV_FactCmd(String pk_fse_dre, String numGroupe) {

        Parametre p1 = Enums.NUMGROUPESSV_FACT_GET_PARAM.pk_FSE_DRE.getParametre().setValue(pk_fse_dre);
        Parametre p2 = Enums.NUMGROUPESSV_FACT_GET_PARAM.NumGroupe.getParametre().setValue(numGroupe);

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_FACTURE_GETNUMGROUPESSV, p1, p2);
        return cmd;
    }

    /**
     * Builds the B2 insert from lab, file name identifier and file type. The file details are
     * columns filled by insertNewB2Table_In.
     */
    public static String insertNewB2Cmd(String labo, String nomIDFichierB2, String typeFichierB2) {

        Parametre p1 = Enums.B2_SECURISER_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.B2_SECURISER_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);
        Parametre p3 = Enums.B2_SECURISER_PARAM.TypeFichierB2.getParametre().setValue(typeFichierB2);

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_INSERT_NEW_B2, p1, p2, p3);
        return cmd;
    }

    /**
     * Fills one row of block BLOC_B2_FORMATER. Unlike the invoice and lot rows, it has no checksum
     * column and no NbTransmission.
     */
    public static Table<?> insertNewB2Table_In(String dateb2,
            String longueurfich, String nomfichier, String rep) {

        Table<?> tin = new TableLocal(IB2.BLOC_B2_FORMATER);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("DateFichierB2", dateb2);
        lin.setValueString("LongueurFichierB2", longueurfich);
        lin.setValueString("NomFichierB2", nomfichier);
        lin.setValueString("RepertoireB2", rep);

        return tin;
    }

    /**
     * Requests a B2 number. The last-file parameter DernierFichier is given nomIDFichierB2, and
     * the action code is a free string.
     */
    public static String AllocNumeroB2Cmd(String labo, String nomIDFichierB2, String action) {

        Parametre p1 = Enums.ALLOC_B2_NUM_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.ALLOC_B2_NUM_PARAM.DernierFichier.getParametre().setValue(nomIDFichierB2);
        Parametre p3 = Enums.ALLOC_B2_NUM_PARAM.CodeAction.getParametre().setValue(action);

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_ATTRIBUER_NUMERO_B2, p1, p2, p3);
        return cmd;
    }

    /**
     * Records a B2 file in its group table by key and file name, with action.toString() as the
     * code. A null action throws NullPointerException.
     */
    public static String insertNewGroupeB2Cmd(String key, String nomIDFichierB2, IDbAction.ACTION action) {

        Parametre p1 = Enums.GROUPESSV_B2_UP_PARAM.pk_B2.getParametre().setValue(key);
        Parametre p2 = Enums.GROUPESSV_B2_UP_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);
        Parametre p4 = Enums.GROUPESSV_B2_UP_PARAM.CodeAction.getParametre().setValue(action.toString());

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_UPDATE_GROUPES_B2, p1, p2, p4);
        return cmd;
    }

    /**
     * Reads the groups of one B2 file by key, lab, practitioner number and file name. As in
     * getGroupeLotCmd, the lab entry is spelled IDlabo.
     */
    public static String getGroupeB2Cmd(String pk_b2, String labo, String numIDFactPS, String nomIDFichierB2) {

        Parametre p1 = Enums.GROUPESSV_B2_GET_PARAM.pk_B2.getParametre().setValue(pk_b2);
        Parametre p2 = Enums.GROUPESSV_B2_GET_PARAM.IDlabo.getParametre().setValue(labo);
        Parametre p3 = Enums.GROUPESSV_B2_GET_PARAM.NumIDFactPS.getParametre().setValue(numIDFactPS);
        Parametre p4 = Enums.GROUPESSV_B2_GET_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_B2_GET_GROUPES_B2, p1, p2, p3, p4);
        return cmd;
    }

    /**
     * Builds the B2 state update from lab, file name and a free-text action code. The state values
     * are columns filled by updateEtatB2Table_In.
     */
    public static String updateEtatB2Cmd(String labo, String nomIDFichierB2, String codeAction) {

        Parametre p1 = Enums.B2_UPDATE_ETAT_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.B2_UPDATE_ETAT_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);
        Parametre p3 = Enums.B2_UPDATE_ETAT_PARAM.CodeAction.getParametre().setValue(codeAction);

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_UPDATE_ETATB2, p1, p2, p3);
        return cmd;

    }

    /**
     * Fills one row of block BLOC_B2_ETAT with a message link, transmission flag and date, the B2
     * state and the state of its lots. Both enums go through toString(), so neither may be null.
     */
    public static Table<?> updateEtatB2Table_In(String fk_message, boolean addTransmission,
            String datetr, IB2.EtatB2 etat, ILot.EtatLot etatlots) {

        Table<?> tin = new TableLocal(IB2.BLOC_B2_ETAT);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("fk_MESSAGE", fk_message);
        // The column here is NbTransmissionB2, not NbTransmission, with the same encoding: true
        // gives "1" and false gives "0".
        lin.setValueString("NbTransmissionB2", (addTransmission ? "1" : "0"));
        lin.setValueString("DateTransmission", datetr);
        lin.setValueString("EtatB2", etat.toString());
        lin.setValueString("EtatLot", etatlots.toString());

        return tin;
    }

    /**
     * Bare name of the B2 list, with no parameters attached.
     */
    public static String getB2ListCmd() {
        return DbRequeteFacture.ROW_B2_GET_B2_LISTE;
    }

    /**
     * This overload filters by lab, file name, type and state, and sends Count "0". It builds the
     * same procedure as the six-argument overload below.
     */
    public static String getB2Cmd(String labo, String nomIDFichierB2, String type, String etatB2) {

        Parametre p1 = Enums.V_B2_GET_LISTE_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_B2_GET_LISTE_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);
        Parametre p3 = Enums.V_B2_GET_LISTE_PARAM.TypeFichierB2.getParametre().setValue(type);
        Parametre p4 = Enums.V_B2_GET_LISTE_PARAM.EtatB2.getParametre().setValue(etatB2);
        Parametre p7 = Enums.V_B2_GET_LISTE_PARAM.Count.getParametre().setValue("0");

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_B2_GET_B2_LISTE, p1, p2, p3, p4, p7);
        return cmd;

    }

    /**
     * Adds file date and transmission date to the four filters of the other overload, so seven
     * parameters reach GetB2Liste.
     */
    public static String getB2Cmd(String labo, String nomIDFichierB2, String typeFichierB2,
            String etatB2, String dateFichierB2, String dateTransmission) {

        Parametre p1 = Enums.V_B2_GET_LISTE_PARAM.IDLabo.getParametre().setValue(labo);
        Parametre p2 = Enums.V_B2_GET_LISTE_PARAM.NomIDFichierB2.getParametre().setValue(nomIDFichierB2);
        Parametre p3 = Enums.V_B2_GET_LISTE_PARAM.TypeFichierB2.getParametre().setValue(typeFichierB2);
        Parametre p4 = Enums.V_B2_GET_LISTE_PARAM.EtatB2.getParametre().setValue(etatB2);
        Parametre p5 = Enums.V_B2_GET_LISTE_PARAM.DateFichierB2.getParametre().setValue(dateFichierB2);
        Parametre p6 = Enums.V_B2_GET_LISTE_PARAM.DateTransmission.getParametre().setValue(dateTransmission);
        Parametre p7 = Enums.V_B2_GET_LISTE_PARAM.Count.getParametre().setValue("0");

        String cmd = Parametre.buildRequete(DbRequeteFacture.ROW_B2_GET_B2_LISTE, p1, p2, p3, p4, p5, p6, p7);
        return cmd;

    }

    /**
     * Counts the invoices of one B2 file, filtered by a lot state and an invoice state, both
     * passed as strings.
     */
    public static String getB2NumFactCmd(String pk_b2, String etatLot, String etatFacture) {

        Parametre p1 = Enums.COUNT_B2_NUM_FACT_GET_PARAM.pk_B2.getParametre().setValue(pk_b2);
        Parametre p2 = Enums.COUNT_B2_NUM_FACT_GET_PARAM.EtatLot.getParametre().setValue(etatLot);
        Parametre p3 = Enums.COUNT_B2_NUM_FACT_GET_PARAM.EtatFacture.getParametre().setValue(etatFacture);

        // This count procedure name is written inline rather than kept among the constants.
        String cmd = Parametre.buildRequete("row:B2^CountNumFactB2", p1, p2, p3);
        return cmd;
    }

    /**
     * Deletes the invoice links of the lots of one B2 file, using the pk_B2 and file-name pair
     * shared with supprimerB2Lot and supprimerB2.
     */
    public static String supprimerFseLotB2(String pk_b2, String nomFichier) {

        Parametre p1 = Enums.B2_SUPPR_PARAM.pk_B2.getParametre().setValue(pk_b2);
        Parametre p2 = Enums.B2_SUPPR_PARAM.NomFichier.getParametre().setValue(nomFichier);

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_SUPPR_FSE_LOT_B2, p1, p2);
        return cmd;

    }

    /**
     * Builds B2 deletion using B2_SUPPR_B2LOT, with the same two parameters as supprimerFseLotB2.
     */
    public static String supprimerB2Lot(String pk_b2, String nomFichier) {

        Parametre p1 = Enums.B2_SUPPR_PARAM.pk_B2.getParametre().setValue(pk_b2);
        Parametre p2 = Enums.B2_SUPPR_PARAM.NomFichier.getParametre().setValue(nomFichier);

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_SUPPR_B2LOT, p1, p2);
        return cmd;

    }

    /**
     * Builds the deletion of the B2 record itself, again from pk_B2 and NomFichier.
     */
    public static String supprimerB2(String pk_b2, String nomFichier) {

        Parametre p1 = Enums.B2_SUPPR_PARAM.pk_B2.getParametre().setValue(pk_b2);
        Parametre p2 = Enums.B2_SUPPR_PARAM.NomFichier.getParametre().setValue(nomFichier);

        String cmd = Parametre.buildRequete(DbRequeteFacture.B2_SUPPR_B2, p1, p2);
        return cmd;
    }

    /**
     * Bare name of the message list, the same one getMessageDateDebutFin builds with filters.
     */
    public static String getMessageCmd() {
        return DbRequeteFacture.ROW_MESSAGE_GET_MESSAGE;
    }

    public static String getMessageRSPCmd() {
        return DbRequeteFacture.ROW_MESSAGE_GET_RSPMESSAGE;
    }

    /**
     * Filters messages by lab, practitioner number, sender, recipient, subject and state, within
     * the range from datedeb to dateFin. Count is fixed to "0".
     */
    public static String getMessageDateDebutFin(String idlabo, String numps, String emetteur, String dest, String sujet, String etatMessage, String datedeb, String dateFin) throws ExceptionMelmevan {
        RequeteParametree req = new RequeteParametree(Enums.V_MESSAGE_GET_LISTE_PARAM.class, ROW_MESSAGE_GET_MESSAGE);

        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.IDLabo, idlabo);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.NumIDFactPS, numps);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Expediteur, emetteur);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Destinataire, dest);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Sujet, sujet);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.EtatMessage, etatMessage);

        // The two dates are sent as separate DateMessageDebut and DateMessageFin parameters, each
        // as the caller's string.
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.DateMessageDebut, datedeb);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.DateMessageFin, dateFin);

        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Count, "0");

        String cmd = req.buildRequete();
        return cmd;
    }

    /**
     * Has the same filters as getMessageDateDebutFin plus TopLecture, so the two methods build the
     * same procedure with one extra parameter here.
     */
    public static String getMessageTopLecture(String idlabo, String numps, String emetteur, String dest, String sujet,
            String etatMessage, String datedeb, String dateFin, String topLecture) throws ExceptionMelmevan {
        RequeteParametree req = new RequeteParametree(Enums.V_MESSAGE_GET_LISTE_PARAM.class, ROW_MESSAGE_GET_MESSAGE);

        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.IDLabo, idlabo);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.NumIDFactPS, numps);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Expediteur, emetteur);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Destinataire, dest);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Sujet, sujet);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.EtatMessage, etatMessage);

        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.DateMessageDebut, datedeb);
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.DateMessageFin, dateFin);
        // topLecture is the only filter that getMessageDateDebutFin does not send.
        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.TopLecture, topLecture);

        req.add(Enums.V_MESSAGE_GET_LISTE_PARAM.Count, "0");

        String cmd = req.buildRequete();
        return cmd;

    }

    /**
     * Reads RSP feedback messages filtered by lab, practitioner number, dossier, invoice number
     * and invoice key fk_FSE_DRE. Count is "0".
     */
    public static String getRSPMessageDossier(String idlabo, String numps, String dossier, String numfacture, String fk_fse_dre) throws ExceptionMelmevan {
        RequeteParametree req = new RequeteParametree(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.class, ROW_MESSAGE_GET_RSPMESSAGE);

        req.add(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.IDLabo, idlabo);
        req.add(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.NumIDFactPS, numps);
        req.add(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.NumDossier, dossier);
        req.add(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.NumFacture, numfacture);
        req.add(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.fk_FSE_DRE, fk_fse_dre);

        req.add(Enums.V_MESSAGE_RSP_GET_LISTE_PARAM.Count, "0");

        String cmd = req.buildRequete();
        return cmd;
    }

    /**
     * Reads the messages of one B2 file. No Count is sent, unlike the general message list.
     */
    public static String getMessageB2Cmd(String idlabo, String numps, String nomIDFichierB2) throws ExceptionMelmevan {
        RequeteParametree req = new RequeteParametree(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.class, ROW_MESSAGE_GET_MESSAGE_B2);

        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.IDLabo, idlabo);
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.NumIDFactPS, numps);
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.NomIDFichierB2, nomIDFichierB2);
        // The state filter is always IMessagePS.EtatMessage.ENVOYE and cannot be chosen by the
        // caller.
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.EtatMessage, IMessagePS.EtatMessage.ENVOYE.toString());

        String cmd = req.buildRequete();
        return cmd;
    }

    /**
     * This overload finds B2 messages by subject and a start date instead of a file name. It uses
     * the same fixed ENVOYE state and sends no Count.
     */
    public static String getMessageB2Cmd(String idlabo, String numps, String subject, String dateMessage) throws ExceptionMelmevan {
        RequeteParametree req = new RequeteParametree(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.class, ROW_MESSAGE_GET_MESSAGE_B2);

        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.IDLabo, idlabo);
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.NumIDFactPS, numps);
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.Sujet, subject);
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.DateMessageDebut, dateMessage);
        req.add(Enums.V_MESSAGE_B2_GET_LISTE_PARAM.EtatMessage, IMessagePS.EtatMessage.ENVOYE.toString());

        String cmd = req.buildRequete();
        return cmd;
    }

    /**
     * Carries only the message key. The message content is a set of columns filled by
     * updateMessageTable_In.
     */
    public static String updateMessageCmd(String pk_message) {

        Parametre p1 = Enums.MESSAGE_UP_PARAM.pk_MESSAGE.getParametre().setValue(pk_message);

        String cmd = Parametre.buildRequete(DbRequeteFacture.MESSAGE_INSERT_UPDATE_MESSAGE, p1);
        return cmd;
    }

    /**
     * Uses the same MESSAGE_UP_PARAM key as updateMessageCmd; only the procedure name differs.
     */
    public static String supprMessageCmd(String pk_message) {
        Parametre p1 = Enums.MESSAGE_UP_PARAM.pk_MESSAGE.getParametre().setValue(pk_message);

        String cmd = Parametre.buildRequete(DbRequeteFacture.MESSAGE_SUPPRIMER_MESSAGE, p1);
        return cmd;
    }

    /**
     * Fills one row of block BLOC_MESSAGE. The argument order is not the column order: contentDesc
     * is the fourth argument, after etat, and sujet the fifth. Both are Strings, so swapped
     * arguments are not caught by the compiler.
     */
    public static Table<?> updateMessageTable_In(String expediteur, String dest,
            IMessagePS.EtatMessage etat, String contentDesc, String sujet, String date, String nomFich, String nomRep) {

        Table<?> tin = new TableLocal(IMessagePS.BLOC_MESSAGE);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("Expediteur", expediteur);
        lin.setValueString("Destinataire", dest);
        lin.setValueString("EtatMessage", etat.toString());
        lin.setValueString("Sujet", sujet);
        lin.setValueString("DateMessage", date);
        lin.setValueString("NomFichierMessage", nomFich);
        lin.setValueString("RepertoireMessage", nomRep);
        // ContentDescription is set last, and etat.toString() earlier throws NullPointerException
        // if etat is null.
        lin.setValueString("ContentDescription", contentDesc);

        return tin;
    }

    /**
     * Renseigne le champ TopLecture pour un message déterminé.
     *
     * @param numps
     * @param pk_message
     * @return
     */
    public static String updateMessageTopLectureCmd(String numps, String pk_message) throws ParameterException {

        // requete parametree sur la procedure stockee a appeler
        RequeteParametree reqpar = new RequeteParametree(Enums.MESSAGE_HS_UP_PARAM.class, MESSAGE_INSERT_UPDATE_MESSAGE_TOP_LECTURE);
        reqpar.add(Enums.MESSAGE_HS_UP_PARAM.pk_MESSAGE, pk_message); // pk du message
        reqpar.add(Enums.MESSAGE_HS_UP_PARAM.NumIdFactPS, numps);  // ajout du filtre sur le numéro PS
        // The key parameter is computed from the same numps by ValidationUtil.calculCleS(numps, 8)
        // rather than supplied by the caller, so it is always derived from the NumIdFactPS value
        // sent.
        reqpar.add(Enums.MESSAGE_HS_UP_PARAM.CleNumIdFactPS, ValidationUtil.calculCleS(numps, 8));   // ajout du calcul de la cle
        // construction de la requete
        String cmd = reqpar.buildRequete();

        return cmd;
    }

    /**
     * Rempli une table pour l'update de la valeur du Tag TOP LECTURE d'un
     * message
     *
     * @param topLecture
     * @return
     */
    public static Table<?> updateMessageTopLecture(String topLecture) {
        // Fills one row of block BLOC_MESSAGE_TOPLECTURE with the single column TopLecture, stored
        // as the given string.
        Table<?> tin = new TableLocal(IMessagePS.BLOC_MESSAGE_TOPLECTURE);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("TopLecture", topLecture);

        return tin;
    }

    /**
     * Produit la requete de recherche des fichiers associes en fonction des
     * parametres
     *
     * @param pk_message_fich_assoc
     * @param fk_message
     * @param mult
     * @return
     */
    public static String getMessageFichAssocCmd(String pk_message_fich_assoc, String fk_message, IMessagePS.MULT_FICH mult)
            throws ExceptionMelmevan {

        // Filters attachments by attachment key and message key.
        RequeteParametree req = new RequeteParametree(Enums.V_MESSAGE_FICH_ASSOC_GET_LISTE_PARAM.class, ROW_MESSAGE_GET_MESSAGE_FICHASSOC);

        req.add(Enums.V_MESSAGE_FICH_ASSOC_GET_LISTE_PARAM.pk_MESSAGE_FICH_ASSOC, pk_message_fich_assoc);
        req.add(Enums.V_MESSAGE_FICH_ASSOC_GET_LISTE_PARAM.fk_MESSAGE, fk_message);
        // Partie is mult.toString(), so a null mult throws NullPointerException after the two keys
        // have been added.
        req.add(Enums.V_MESSAGE_FICH_ASSOC_GET_LISTE_PARAM.Partie, mult.toString());

        String cmd = req.buildRequete();
        return cmd;
    }

    /**
     *
     * @param pk_message_fich_assoc
     * @param fk_message
     * @return
     */
    public static String updateMessageFichAssocCmd(String pk_message_fich_assoc, String fk_message) {

        // Sends the message key first and the attachment key second, both from
        // MESSAGE_FICH_ASSOC_UP_PARAM. The file details are columns filled by
        // updateMessageFichAssocTable_In.
        Parametre p1 = Enums.MESSAGE_FICH_ASSOC_UP_PARAM.fk_MESSAGE.getParametre().setValue(fk_message);
        Parametre p2 = Enums.MESSAGE_FICH_ASSOC_UP_PARAM.pk_MESSAGE_FICH_ASSOC.getParametre().setValue(pk_message_fich_assoc);

        String cmd = Parametre.buildRequete(DbRequeteFacture.MESSAGE_INSERT_UPDATE_MESSAGE_FICHIER_ASSOC, p1, p2);
        return cmd;
    }

    /**
     * Mise à jour des infos de la table MESSAGE_FICH_ASSOC
     *
     * @param type
     * @param etatFich
     * @param partie
     * @param nomFichier
     * @param rep
     * @return
     */
    public static Table<?> updateMessageFichAssocTable_In(IMessagePS.TYPE_FICH_ASSOCIE type, IMessagePS.ETAT_FICH_ASSOCIE etatFich, String partie, String nomFichier,
            String rep) {
        // Fills one row of block BLOC_MESSAGE_FICH_ASSOC. type and etatFich go through toString(),
        // so neither may be null, while partie is stored as given.
        Table<?> tin = new TableLocal(IMessagePS.BLOC_MESSAGE_FICH_ASSOC);

        ILigne<?> lin = tin.createLine();
        lin.setValueString("TypeFichierAssoc", type.toString());
        lin.setValueString("EtatFichierAssoc", etatFich.toString());
        lin.setValueString("PartieFichierAssoc", partie);
        lin.setValueString("NomFichierAssoc", nomFichier);
        lin.setValueString("RepertoireFichierAssoc", rep);

        return tin;
    }

    /**
     * Ajout d'un Feedback associé à un message
     *
     * @param idlabo
     * @param numidfact
     * @param fk_message
     * @param fk_message_fich_assoc
     * @param action
     * @return
     */
    public static String updateRSPMessageCmd(String idlabo, String numidfact, String fk_message, String fk_message_fich_assoc, IDbAction.ACTION action) {

        // Parameters go in the order message key, attachment key, lab, practitioner number and
        // action. This group spells the practitioner entry NumIdFactPS, unlike NumIDFactPS in the
        // list groups.
        Parametre p1 = Enums.RSP_MESSAGE_HS_UP_PARAM.fk_MESSAGE.getParametre().setValue(fk_message);
        Parametre p2 = Enums.RSP_MESSAGE_HS_UP_PARAM.fk_MESSAGE_FICH_ASSOC.getParametre().setValue(fk_message_fich_assoc);
        Parametre p3 = Enums.RSP_MESSAGE_HS_UP_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p4 = Enums.RSP_MESSAGE_HS_UP_PARAM.NumIdFactPS.getParametre().setValue(numidfact);
        Parametre p5 = Enums.RSP_MESSAGE_HS_UP_PARAM.CodeAction.getParametre().setValue(action.toString());

        String cmd = Parametre.buildRequete(DbRequeteFacture.MESSAGE_INSERT_UPDATE_RSPMESSAGE, p1, p2, p3, p4, p5);
        return cmd;
    }

    /**
     * Adds no values before building, so the string comes only from the
     * V_SEARCH_LOGMESSAGE_LISTE_PARAM group and the LogMail list name.
     */
    public static String getMessageLogMailCmd() {

        RequeteParametree req = new RequeteParametree(Enums.V_SEARCH_LOGMESSAGE_LISTE_PARAM.class, ROW_MESSAGE_TRAITEMENT_LOGMAIL);

        // Unlike the other RequeteParametree builders, this method declares no checked exception,
        // since no add call is made.
        String cmd = req.buildRequete();
        return cmd;
    }

    /**
     * Methode de calcul des statistiques de lots et factures par labo
     *
     * @param requeteid
     * @param idlabo
     * @param numidfactps
     * @param datedeb
     * @param datefin
     * @return
     */
    public static String calculStatCmd(String requeteid, String idlabo, String numidfactps, String datedeb, String datefin) {

        // The parameters come from EnumsCommon, not Enums, and the procedure name is the caller's
        // requeteid, so any procedure that takes V_STAT_LABO_PARAM can be named by the caller.
        Parametre p1 = EnumsCommon.V_STAT_LABO_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre p2 = EnumsCommon.V_STAT_LABO_PARAM.NumIDFactPS.getParametre().setValue(numidfactps);
        Parametre p3 = EnumsCommon.V_STAT_LABO_PARAM.DateDebut.getParametre().setValue(datedeb);
        Parametre p4 = EnumsCommon.V_STAT_LABO_PARAM.DateFin.getParametre().setValue(datefin);

        // requeteid is passed straight to buildRequete. For example, a caller gives the full
        // procedure string, including any "row:" prefix, since none is added here.
        String cmd = Parametre.buildRequete(requeteid, p1, p2, p3, p4);
        return cmd;
    }
}
