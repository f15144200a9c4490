/*
 * Builds the command strings and input tables used to read and write INS identities, INS requests
 * and responses, and their links to a lab dossier. Each *_Cmd method creates a RequeteParametree
 * or RequeteParametreePage for one of the query names below and a parameter enum, fills those
 * parameters and returns buildRequete's text. The *_TableIn methods build TableLocal tables whose
 * lines carry the row values. Every member is static and keeps no state between calls. In several
 * lookups an empty filter is replaced by the wildcard "%".
 */
package melmevan.util.requete.db;

import melmevan.constant.IINS;
import melmevan.core.property.MyProperties;
import melmevan.exception.ParameterException;
import melmevan.exception.QueryExtractException;
import melmevan.option.IOption;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.GroupData;
import melmevan.util.GroupDataUtil;
import melmevan.util.ListGroupData;
import melmevan.util.StringUtils;
import melmevan.util.ins.INSUtil;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;
import melmevan.util.param.RequeteParametreePage;
import melmevan.util.query.QueryExtract;

import java.util.ArrayList;
import java.util.List;

public class DbRequeteINS {

	/**
	 * Each constant is a query name passed with a parameter enum to the builders below; the "row:"
	 * prefix appears only on names used by the get and list builders.
	 */
	private static final String INS_INSERT_NEW_REQUETE_INS = "INS^insertNewReqINS"; //$NON-NLS-1$
	private static final String INS_INSERT_NEW_REPONSE_INS = "INS^insertNewReponseINS"; //$NON-NLS-1$
	private static final String INS_INSERT_UPDATE_REPONSE_INS = "INS^insertUpdateReponseINS"; //$NON-NLS-1$
	private static final String INS_INSERT_UPDATE_IDENTITE_INS = "INS^insertUpdateIdentiteINS"; //$NON-NLS-1$
	private static final String ROW_INS_GET_REPONSE_INS = "row:INS^getReponseINS"; //$NON-NLS-1$
	private static final String ROW_INS_GET_MODIF_IDENTITE_INS = "row:INS^getModifIdentiteINS"; //$NON-NLS-1$
	
	private static final String INS_INSERT_UPDATE_DOSSIER_REPONSE_INS = "DossierINS^insertUpdateDossierReponseINS"; //$NON-NLS-1$
	private static final String INS_INSERT_UPDATE_DOSSIER_TRAIT_LOCAL_INS = "DossierINS^insertUpdateDossierTraitLocalINS"; //$NON-NLS-1$
	/**
	 * Unlike the other names, this one is given to Parametre.buildRequete directly, in
	 * getListeINS_Cmd.
	 */
	public static final String ROW_DOSSIER_GET_LISTE_INS = "row:DossierINS^GetListeINS"; //$NON-NLS-1$
	
	private static final String ROW_INS_GET_DOSSIER_REPONSE_INS = "row:DossierINS^getDossierReponseINS"; //$NON-NLS-1$
	private static final String ROW_INS_GET_DOSSIER_STATUT_INS = "row:DossierINS^getDossierStatutINS"; //$NON-NLS-1$

	public static final String ROW_INS_LISTE_MODIF_IDENTITE_INS = "row:INS^getModifIdentiteINSListe"; //$NON-NLS-1$

	public static final String ROW_INS_GET_TRAIT_IDENTITE_INS = "row:INS^getTraitIdentiteINS"; //$NON-NLS-1$
	
	/**
	 * The request comes back with no parameters set; addParamsIdentitePS and addParamsIdentitePSID
	 * fill parameters of the same V_MODIF_IDENTITE_INS_LISTE_PARAM enum before the caller builds
	 * it.
	 */
	public static RequeteParametreePage getListModifINSIdentiteReq() {
		return new RequeteParametreePage(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.class, DbRequeteINS.ROW_INS_LISTE_MODIF_IDENTITE_INS);
	}

	/**
	 * Returns true only when getPropertyCNDA is false and the INSCommun option parses as true; any
	 * other combination gives false.
	 */
	public static boolean afficherCommun() {
		IOption opt = ServiceManager.getInstance().get(IOption.class);
		// When no IOption service is registered, an empty option value is used instead of
		// dereferencing null.
		String insCommun = opt == null ? "" : opt.getValue("INSCommun");
		//INS Commun avec la congiguration
		if (!MyProperties.getPropertyCNDA() && StringUtils.parseBoolean(insCommun)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * ajoute les paramètres à la requête pour afficher l'identité actualisée PS et de l'utilisateur courant
	 * 
	 * @param rpp
	 * @param numps
	 * @param afficherCommun
	 * @param afficherHisto
	 */
	public static void addParamsIdentitePS(RequeteParametreePage rpp, String numps, boolean afficherCommun,
			boolean afficherHisto) {
		// Example: afficherCommun=true gives Source "%", TopDernierEnrPS "%" and TopDernierEnr
		// "1". With false and numps "123" they are "123", "1" and "%". An empty numps also becomes
		// "%".
		String source = afficherCommun ? "%" : numps;
		source = (source.isEmpty() ? "%" : source);
		String topDernierEnrPS = afficherCommun ? "%" : "1";
		String topDernierEnr = afficherCommun ? "1" : "%";
		// History mode overrides both last-record flags with "%", whatever afficherCommun chose.
		if (afficherHisto) {
			topDernierEnrPS = "%";
			topDernierEnr = "%";
		}
		// A ParameterException is only printed, so the method returns normally and any parameters
		// after the one that failed are not added.
		try {
			rpp.addReplace(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.TypeIdentite, IINS.INS_TYPE_IDENTITE.Service.toString());
			rpp.addReplace(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.Source, source);
			rpp.addReplace(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.TopDernierEnrPS, topDernierEnrPS);
			rpp.addReplace(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.TopDernierEnr, topDernierEnr);
		} catch (ParameterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike addParamsIdentitePS, this method passes ParameterException on to the caller.
	 */
	public static void addParamsIdentitePSID(RequeteParametreePage rpp, String matricule, String oid)
			throws ParameterException {
		rpp.addReplace(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.Matricule, matricule);
		rpp.addReplace(Enums.V_MODIF_IDENTITE_INS_LISTE_PARAM.OID, oid);
	}

	/**
	 * Uses the same Source and last-record rules as addParamsIdentitePS, without the history
	 * override, and builds the command at once. If a parameter fails, the exception is printed and
	 * the command is still built from what was added.
	 */
	public static String getListTraitIdentiteCmd(String numps, boolean afficherCommun) {
		RequeteParametree rpp = new RequeteParametree(Enums.V_TRAIT_IDENTITE_INS_GET_PARAM.class, ROW_INS_GET_TRAIT_IDENTITE_INS);

		String source = afficherCommun ? "%" : numps;
		source = (source.isEmpty() ? "%" : source);
		String topDernierEnrPS = afficherCommun ? "%" : "1";
		String topDernierEnr = afficherCommun ? "1" : "%";
		try {
			rpp.addReplace(Enums.V_TRAIT_IDENTITE_INS_GET_PARAM.TypeIdentite, IINS.INS_TYPE_IDENTITE.Service.toString());
			rpp.addReplace(Enums.V_TRAIT_IDENTITE_INS_GET_PARAM.Source, source);
			rpp.addReplace(Enums.V_TRAIT_IDENTITE_INS_GET_PARAM.TopDernierEnrPS, topDernierEnrPS);
			rpp.addReplace(Enums.V_TRAIT_IDENTITE_INS_GET_PARAM.TopDernierEnr, topDernierEnr);
		} catch (ParameterException e) {
			e.printStackTrace();
		}
		String cmd = rpp.buildRequete();
		return cmd;
	}

	/**
	 * The primary key parameter is sent as an empty string.
	 */
	public static String insertNewReqINS_Cmd() throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.REQ_INS_UP_PARAM.class, DbRequeteINS.INS_INSERT_NEW_REQUETE_INS);
		req.add(Enums.REQ_INS_UP_PARAM.pk_REQ_INS, "");
		return req.buildRequete();
	}
	
	/**
	 * The new response key is sent empty and is linked to the given identity modification key.
	 */
	public static String insertNewReponseINS_Cmd(String keyModifIdentite) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.REPONSE_INS_NEW_PARAM.class, DbRequeteINS.INS_INSERT_NEW_REPONSE_INS);
		req.add(Enums.REPONSE_INS_NEW_PARAM.pk_REPONSE_INS, "");
		req.add(Enums.REPONSE_INS_NEW_PARAM.pk_MODIF_IDENTITE, keyModifIdentite);
		return req.buildRequete();
	}
	
	public static String getModifINS_Cmd(String keyModifIdentite) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_MODIF_IDENTITE_INS_GET_PARAM.class, DbRequeteINS.ROW_INS_GET_MODIF_IDENTITE_INS);
		req.add(Enums.V_MODIF_IDENTITE_INS_GET_PARAM.pk_MODIF_INS_IDENTITE, keyModifIdentite);
		return req.buildRequete();
	}

	/**
	 * Takes the BENE group from the whole list and uses its usual name and first name. It sends a
	 * creation ("C") command with an empty identity key, status _RECUPERE, no justificatif, usage
	 * "1" and last-record flag "1".
	 */
	public static String createModifIdentiteCmd(ListGroupData lstGroupBeneOuTrait, boolean insCommun, boolean rechTrait) throws ParameterException {
		GroupData gdBene = GroupDataUtil.get(lstGroupBeneOuTrait.subList(0, lstGroupBeneOuTrait.size()), "BENE");
		String nomUsuel = gdBene.getValueString("NomUsuelBene");
		String prenomUsuel = gdBene.getValueString("PrenomBene");
		String topDernierEnr = "1";
		String pj = "";
		String usage = "1";
		IINS.INS_ID_STATUT statut = IINS.INS_ID_STATUT._RECUPERE;
		return DbRequeteINS.insertupdateINSIdentite_Cmd("C", "", statut, pj, nomUsuel, prenomUsuel, usage, topDernierEnr, insCommun, rechTrait);
	}

	/**
	 * En cas de vérification de l'identité, ajoute la vérification à l'identité
	 * existante, crée une identité sinon et crée le trait d'identité
	 * @param lidentite 
	 * @param nomUsuel 
	 * @param prenomUsuel 
	 * @param justificatif 
	 * @param statutDefaut
	 * @param usage 
	 * @param insCommun 
	 * @return
	 * @throws ParameterException
	 */
	public static String updateVerifIdentite_Cmd(ILigne<?> lidentite, String nomUsuel, String prenomUsuel, String justificatif, IINS.INS_ID_STATUT statutDefaut, String usage, boolean insCommun ) throws ParameterException {
		// With lidentite null, the identity key stays empty, statutDefaut is used and bRechTrait
		// is true.
		String pk_identite = "";
		IINS.INS_ID_STATUT statut = statutDefaut;
		if (lidentite != null) {
			// The key column is pk_INS_IDENTITE when the line has it, otherwise fk_INS_IDENTITE.
			String col_identite = lidentite.indexOfEntete("pk_INS_IDENTITE") >= 0 ? "pk_INS_IDENTITE"
					: "fk_INS_IDENTITE";
			pk_identite = lidentite.getValueString(col_identite);
			// nomUsuel, prenomUsuel and justificatif must be non-null here because isEmpty is
			// called on them. An empty argument falls back to the line's value.
			nomUsuel = nomUsuel.isEmpty() ? lidentite.getValueString("NomUsuelBene") : nomUsuel;
			prenomUsuel = prenomUsuel.isEmpty() ? lidentite.getValueString("PrenomBene") : prenomUsuel;
			justificatif = justificatif.isEmpty() ? lidentite.getValueString("JustificatifIdentite") : justificatif;
			// When a line is given, its StatutIdentite always replaces statutDefaut.
			statut = INSUtil.getStatutIdentite(lidentite.getValueString("StatutIdentite"));
		}
		boolean bRechTrait = lidentite == null;
		// Toutes les actions sur l'identité sont la dernière
		String topDernierEnr = "1";
		return DbRequeteINS.insertupdateINSIdentite_Cmd("C", pk_identite, statut, justificatif, nomUsuel, prenomUsuel, usage, topDernierEnr, insCommun, bRechTrait);
	}

	/**
	 * lidentite must be non-null. The delete action "S" reuses the line's key, status, names and
	 * justificatif with usage "0" and no trait search.
	 */
	public static String supprimerIdentiteINSCmd(ILigne<?> lidentite, boolean insCommun) throws ParameterException {
		String col_identite = lidentite.indexOfEntete("pk_INS_IDENTITE") >= 0 ? "pk_INS_IDENTITE"
				: "fk_INS_IDENTITE";
		String pk_identite = lidentite.getValueString(col_identite);
		IINS.INS_ID_STATUT statut = INSUtil.getStatutIdentite(lidentite.getValueString("StatutIdentite"));
		String nomusuel = lidentite.getValueString("NomUsuelBene");
		String prenomusuel = lidentite.getValueString("PrenomBene");
		String justificatif = lidentite.getValueString("JustificatifIdentite");
		String topDernierEnr = "1";//Inutile car l'identité est supprimée
		String usage = "0";
		boolean rechTrait = false;
		return DbRequeteINS.insertupdateINSIdentite_Cmd("S", pk_identite, statut, justificatif, nomusuel, prenomusuel, usage, topDernierEnr, insCommun, rechTrait);
	}

	/**
	 * Only Source is read from the line. The type is Service, both dates are empty and no trait
	 * list is passed, so the returned table holds only the INS_IDENTITE line.
	 */
	public static Table<?> supprimerIdentiteINS_TableIn(ILigne<?> lidentite) {
		//TODO Suppression AMC & DMP
		//Si PS à l'origine de la création
		String source = lidentite.getValueString("Source");
		String dateHeureCreation = "";
		String dateHeureVerif = "";
		return insertUpdateTableIdentite(IINS.INS_TYPE_IDENTITE.Service, source, dateHeureCreation, dateHeureVerif, null);
	}

	/**
	 * Encodes the identity row as parameters. A null status becomes "" and any other status its
	 * officiel() value; insCommun and rechTrait become "1" or "0". This class calls it with action
	 * codes "C" and "S".
	 */
	public static String insertupdateINSIdentite_Cmd(
			String codeAction,
			String pk_identite, 
			IINS.INS_ID_STATUT statutPJ, 
			String pj, 
			String nomUsuel, 
			String prenomUsuel, String usage, String topDernierEnr, boolean insCommun, boolean rechTrait) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.INS_IDENTITE_UP_PARAM.class, DbRequeteINS.INS_INSERT_UPDATE_IDENTITE_INS);
		req.add(Enums.INS_IDENTITE_UP_PARAM.pk_INS_IDENTITE, pk_identite);
		req.add(Enums.INS_IDENTITE_UP_PARAM.CodeAction, codeAction);
		req.add(Enums.INS_IDENTITE_UP_PARAM.StatutIdentite, statutPJ == null ? "" : statutPJ.officiel());
		req.add(Enums.INS_IDENTITE_UP_PARAM.NatureJustificatif, pj);
		req.add(Enums.INS_IDENTITE_UP_PARAM.NomUsuel, nomUsuel);
		req.add(Enums.INS_IDENTITE_UP_PARAM.PrenomUsuel, prenomUsuel);
		req.add(Enums.INS_IDENTITE_UP_PARAM.Usage, usage);
		req.add(Enums.INS_IDENTITE_UP_PARAM.DernierEnr, topDernierEnr);
		req.add(Enums.INS_IDENTITE_UP_PARAM.INSCommun, insCommun ? "1" : "0");
		req.add(Enums.INS_IDENTITE_UP_PARAM.DernierTrait, rechTrait ? "1" : "0");
		return req.buildRequete();
	}
	
	/**
	 * Links a response key to an identity modification key under the given action code.
	 */
	public static String insertUpdateDossierReponseINS_Cmd(String codeAction, String keySeqReqINS, String keyModifIdentite) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.REPONSE_INS_UP_PARAM.class, DbRequeteINS.INS_INSERT_UPDATE_DOSSIER_REPONSE_INS);
		req.add(Enums.REPONSE_INS_UP_PARAM.CodeAction, codeAction);
		req.add(Enums.REPONSE_INS_UP_PARAM.pk_REPONSE_INS, keySeqReqINS);
		req.add(Enums.REPONSE_INS_UP_PARAM.pk_MODIF_IDENTITE, keyModifIdentite);
		return req.buildRequete();
	}

	/**
	 * Only the action code is a parameter.
	 */
	public static String insertUpdateDossierTraitLocalINS_Cmd(String codeAction) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.DOSSIER_INS_TRAIT_LOCAL_UP_PARAM.class, DbRequeteINS.INS_INSERT_UPDATE_DOSSIER_TRAIT_LOCAL_INS);
		req.add(Enums.DOSSIER_INS_TRAIT_LOCAL_UP_PARAM.CodeAction, codeAction);
		return req.buildRequete();
	}

	/**
	 * Builds a single-line BLOC_DOSSIER_TRAIT_LOCAL table for the dossier that carries the chosen
	 * names, the traits and IDs found in lstRech, the validated matricule, the OID, the
	 * justificatif, the status and the responsible PS.
	 */
	public static Table<?> insertUpdateDossierTraitLocalINS_TableIn(String idlabo, String numDossier, List<GroupData> lstRech, String nomUsuel, String prenomUsuel, String matriculeCle, String oid, String pj, IINS.INS_ID_STATUT statutIdentite, String psresponsable) throws QueryExtractException {
		Table<?> tb = new TableLocal(IINS.BLOC_DOSSIER_TRAIT_LOCAL);
		ILigne<?> l = tb.createLine();
		l.setValueString("IDLabo", idlabo); //$NON-NLS-1$
		l.setValueString("NumDossier", numDossier); //$NON-NLS-1$
		// On change les prénoms et noms usuels selon le choix INS qui persistera
		l.setValueString("NomUsuelBene", nomUsuel); //$NON-NLS-1$
		l.setValueString("PrenomBene", prenomUsuel); //$NON-NLS-1$
		
		// Any column these extractions fill is overwritten if the same column is set later in this
		// method.
		INSUtil.extractTraitRech(lstRech, l);
		INSUtil.extractIDRech(lstRech, l);

		// On ne met à jour qu'un matricule validé
		if (matriculeCle.length() == 16 && !StringUtils.containSharp(matriculeCle)) {
			l.setValueString("NumIdentifiant", matriculeCle.substring(0, 13)); //$NON-NLS-1$
			l.setValueString("CleNumIdentifiant", matriculeCle.substring(14)); //$NON-NLS-1$
		}
		// An empty OID leaves the column as the extractions left it.
		if (!StringUtils.isEmpty(oid)) {
			l.setValueString("OID", oid); //$NON-NLS-1$
		}

		// On ajoute la pièce justificative à la vue
		l.setValueString("JustificatifIdentite", pj); //$NON-NLS-1$
		// This table stores the status's toString(), while insertupdateINSIdentite_Cmd sends
		// officiel().
		l.setValueString("StatutIdentite", statutIdentite == null ? "" : statutIdentite.toString()); //$NON-NLS-1$ //$NON-NLS-2$

		l.setValueString("PSResponsable", psresponsable); //$NON-NLS-1$
		l.setValueString("PSResponsable", psresponsable); //$NON-NLS-1$
		return tb; 
	}

	/**
	 * A null lstTraitID is treated as an empty trait list. The identity line built from the traits
	 * gets its type, dates and source before being copied.
	 */
	public static Table<?> insertUpdateTableIdentite(IINS.INS_TYPE_IDENTITE typeIdentite, String source,
			String dateCreation, String dateVerification, ListGroupData lstTraitID) {
		List<GroupData> lgTrait = lstTraitID == null ? new ArrayList<>() : lstTraitID.subList(0, lstTraitID.size());
		Table<?> tbIdentite = INSUtil.buildTableIdentiteTraitID(lgTrait);
		// Only the first line of the built identity table is used.
		ILigne<?> lidentite = tbIdentite.getLignes(0);
		lidentite.setValueString("TypeIdentite", typeIdentite.toString()); //$NON-NLS-1$
		lidentite.setValueString("DateCreation", dateCreation); //$NON-NLS-1$
		lidentite.setValueString("DateVerification", dateVerification); //$NON-NLS-1$
		lidentite.setValueString("Source", source); //$NON-NLS-1$
		// Ligne d'identité suivie des lignes d'historique des traits
		Table<?> tableIn = new TableLocal(0);
		ILigne<?> lin = tableIn.createLine(new String[] { "INS_IDENTITE" }); //$NON-NLS-1$
		for (int i = 0; i < lidentite.getSize(); i++) {
			// Each value lands one index higher than in the source line, after the block name
			// given at line creation.
			lin.setValueString(i + 1, lidentite.getValueString(i));
		}
		// The history table is built even without traits, but its lines are copied only when a
		// trait list was passed.
		Table<?> tbHisto = INSUtil.buildTableHisto(lgTrait);
		if (lstTraitID != null) {
			for (ILigne<?> lhisto : tbHisto.getLignes()) {
				ILigne<?> ligne = tableIn.createLine(new String[] { "INS_HISTO" }); //$NON-NLS-1$
				for (int i = 0; i < lhisto.getSize(); i++) {
					ligne.setValueString(i + 1, lhisto.getValueString(i));
				}
			}
		}
		return tableIn;
	}

	/**
	 * Looks up one response by its key.
	 */
	public static String getReponseINS_Cmd(String keySeqReqINS ) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_REPONSE_INS_GET_PARAM.class, DbRequeteINS.ROW_INS_GET_REPONSE_INS);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.pk_REPONSE_INS, keySeqReqINS);
		return req.buildRequete();
	};

	/**
	 * En cas de récupération du matricule
	 * 
	 * @param service
	 * @param nir
	 * @param dnaiss
	 * @param rang
	 * @param nom
	 * @param prenom
	 * @param dateDeb
	 * @param dateFin
	 * @param source 
	 * @return
	 * @throws ParameterException
	 */
	public static String getReponseINS_Cmd(String service, String nir, String dnaiss, String rang, String nom,
			String prenom, String dateDeb, String dateFin, String source) throws ParameterException {
		// The response key is the wildcard "%". Each empty filter becomes "%", for example nir ""
		// matches every NIR. Service and source are passed unchanged.
		RequeteParametree req = new RequeteParametree(Enums.V_REPONSE_INS_GET_PARAM.class, DbRequeteINS.ROW_INS_GET_REPONSE_INS);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.pk_REPONSE_INS, "%");
		req.add(Enums.V_REPONSE_INS_GET_PARAM.Service, service);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.NIR, nir.isEmpty() ? "%" : nir);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.DateNaissance, dnaiss.isEmpty() ? "%" : dnaiss);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.RangNaissance, rang.isEmpty() ? "%" : rang);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.Nom, nom.isEmpty() ? "%" : nom);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.Prenom, prenom.isEmpty() ? "%" : prenom);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.DateDebut, dateDeb.isEmpty() ? "%" : dateDeb);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.DateFin, dateFin.isEmpty() ? "%" : dateFin);
		req.add(Enums.V_REPONSE_INS_GET_PARAM.Source, source);
		return req.buildRequete();
	}

	/**
	 * Matches any response key for the given lab and dossier.
	 */
	public static String getDossierReponseINS_Cmd(String idlabo, String numDossier) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_REPONSE_INS_GET_PARAM.class, DbRequeteINS.ROW_INS_GET_DOSSIER_REPONSE_INS);
		req.add(Enums.V_DOSSIER_REPONSE_INS_GET_PARAM.pk_REPONSE_INS, "%");
		req.add(Enums.V_DOSSIER_REPONSE_INS_GET_PARAM.IDLabo, idlabo);
		req.add(Enums.V_DOSSIER_REPONSE_INS_GET_PARAM.NumDossier, numDossier);
		return req.buildRequete();
	}

	/**
	 * Filters by lab and dossier only.
	 */
	public static String getDossierINSStatut_Cmd(String idlabo, String numDossier) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.V_DOSSIER_STATUT_INS_GET_PARAM.class, DbRequeteINS.ROW_INS_GET_DOSSIER_STATUT_INS);
		req.add(Enums.V_DOSSIER_STATUT_INS_GET_PARAM.IDLabo, idlabo);
		req.add(Enums.V_DOSSIER_STATUT_INS_GET_PARAM.NumDossier, numDossier);
		return req.buildRequete();
	}

	/**
	 * etatINS must be non-null because toString() is called on it.
	 */
	public static Table<?> insertUpdateDossierReponseINSTableIn(String idlabo, String numDossier, String fk_bene, String usage, IINS.EtatINS etatINS) {
		Table<?> tb = new TableLocal(IINS.BLOC_DOSSIER_REPONSE_INS);
		ILigne<?> l = tb.createLine();
		l.setValueString("IDLabo", idlabo); //$NON-NLS-1$
		l.setValueString("NumDossier", numDossier); //$NON-NLS-1$
		l.setValueString("fk_BENE", fk_bene); //$NON-NLS-1$
		l.setValueString("Usage", usage); //$NON-NLS-1$
		l.setValueString("EtatINS", etatINS.toString()); //$NON-NLS-1$
		return tb;
	}

	/**
	 * Ajoute une nouvelle réponse à des requêtes existantes Cette réponse prise
	 * est prise à partir du premier item ou réponse unique de tbrep
	 * 
	 * @throws QueryExtractException 
	 */
	public static Table<?> insertNewReponseINS_TableIn(Table<?> tbrep, Table<?> tableKeyReq) throws QueryExtractException {
		Table<?> tbReponseIn = new TableLocal(0);
		// The first line of tbrep is modified in place: its fk_REQ_INS is set before it is copied.
		ILigne<?> lreponse = tbrep.getLignes(0);
		// The response is attached to the last key. With three keys it gets the key at index 2,
		// and then all three keys, the last one included, get history lines. An empty tableKeyReq
		// asks for index -1.
		String keyReqIns = QueryExtract.getKey(tableKeyReq, "REQ_INS", tableKeyReq.size() - 1);
		lreponse.setValueString("fk_REQ_INS", keyReqIns);
		ILigne<?> lin = tbReponseIn.createLine(new String[] { "REPONSE_INS" }); //$NON-NLS-1$
		for (int i = 0; i < lreponse.getSize(); i++) {
			lin.setValueString(i + 1, lreponse.getValueString(i));
		}
		for (int n = 0; n < tableKeyReq.size(); n++) {
			ILigne<?> lhistoin = tbReponseIn.createLine(new String[] { "REQ_INS_HISTO" }); //$NON-NLS-1$
			// Each history line carries only the request key, at index 1.
			lhistoin.setValueString(1, QueryExtract.getKey(tableKeyReq, "REQ_INS", n));
		}
		return tbReponseIn;
	}

	/**
	 * Same parameters as insertUpdateDossierReponseINS_Cmd, but sent to the non-dossier response
	 * query.
	 */
	public static String insertUpdateReponseINS_Cmd(String codeAction, String pk_reponse_ins, String keyModifIdentite) throws ParameterException {
		RequeteParametree req = new RequeteParametree(Enums.REPONSE_INS_UP_PARAM.class, DbRequeteINS.INS_INSERT_UPDATE_REPONSE_INS);
		req.add(Enums.REPONSE_INS_UP_PARAM.CodeAction, codeAction);
		req.add(Enums.REPONSE_INS_UP_PARAM.pk_REPONSE_INS, pk_reponse_ins);
		req.add(Enums.REPONSE_INS_UP_PARAM.pk_MODIF_IDENTITE, keyModifIdentite);
		return req.buildRequete();
	}

	/**
	 * etatINS must be non-null because toString() is called on it.
	 */
	public static Table<?> insertUpdateReponseINS_TableIn(String fk_bene, String usage, IINS.EtatINS etatINS) {
		Table<?> tb = new TableLocal(IINS.BLOC_REPONSE_INS);
		ILigne<?> l = tb.createLine();
		l.setValueString("fk_BENE", fk_bene); //$NON-NLS-1$
		l.setValueString("Usage", usage); //$NON-NLS-1$
		l.setValueString("EtatINS", etatINS.toString()); //$NON-NLS-1$
		return tb;
	}

	/**
	 * Builds the dossier INS list command from two standalone Parametre values rather than a
	 * RequeteParametree.
	 */
	static public String getListeINS_Cmd(String idlabo, String numDossier) {
		Parametre p1 = Enums.V_DOSSIER_LISTE_INS_PARAM.IDLabo.getParametre().setValue(idlabo);
		Parametre p2 = Enums.V_DOSSIER_LISTE_INS_PARAM.NumDossier.getParametre().setValue(numDossier);
		String cmd = Parametre.buildRequete(ROW_DOSSIER_GET_LISTE_INS, p1, p2);
		return cmd;
	};

}
