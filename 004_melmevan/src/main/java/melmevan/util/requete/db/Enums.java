/*
 * Collects one parameter enumeration per stored procedure, all nested in one holder class and
 * referred to as Enums.X. Every enumeration before the last implements only IEnumParametre and
 * adds no behaviour. The last implements IEnumParametreRange and picks out which of its constants
 * act as count, offset and limit. Renaming a constant renames the parameter sent, and inserting
 * one mid-list moves every later parameter one position along.
 */
package melmevan.util.requete.db;

import melmevan.util.param.IEnumParametre;
import melmevan.util.param.IEnumParametreRange;

/**
 * Paramètres des procédures appelées par les DbRequete : le nom de chaque constante est le nom du
 * paramètre envoyé, l'ordre de déclaration est l'ordre d'envoi d'une RequeteParametree. Une
 * énumération sans constante est remplie par l'appelant de la requête non construite (_Req).
 */
public class Enums {

	/**
	 * IDLabo then NumDossier, first seen here, lead many of the dossier, invoice and act
	 * enumerations below. CodeAction, when present, often comes last, as here, but not always.
	 */
	public enum ACTES_UP_PARAM implements IEnumParametre { IDLabo, NumDossier, pk_ACTES, CodeAction }
	public enum ADM_DOSSIER_TEST_SUPPR_PARAM implements IEnumParametre { IDLabo, NumDossier, NumIDFactPS, DatePrescription }
	/**
	 * ALLOC_B2_NUM_PARAM, ALLOC_FACTURE_NUM_PARAM and ALLOC_LOT_NUM_PARAM each start with IDLabo
	 * and end with CodeAction, with a Dernier… value between them. The invoice variant adds
	 * NumDossier before that value, and the lot variant adds TypeLot after it.
	 */
	public enum ALLOC_B2_NUM_PARAM implements IEnumParametre { IDLabo, DernierFichier, CodeAction }
	public enum ALLOC_FACTURE_NUM_PARAM implements IEnumParametre { IDLabo, NumDossier, DerniereFacture, CodeAction }
	public enum ALLOC_LOT_NUM_PARAM implements IEnumParametre { IDLabo, DernierLot, TypeLot, CodeAction }
	public enum B2_SECURISER_PARAM implements IEnumParametre { IDLabo, NomIDFichierB2, TypeFichierB2 }
	/**
	 * Keyed by pk_B2 and NomFichier rather than by the IDLabo and NomIDFichierB2 pair of its B2
	 * neighbours.
	 */
	public enum B2_SUPPR_PARAM implements IEnumParametre { pk_B2, NomFichier }
	public enum B2_UPDATE_ETAT_PARAM implements IEnumParametre { IDLabo, NomIDFichierB2, CodeAction }
	public enum CHOIX_CODE_SITUATION_GET_PARAM implements IEnumParametre { CodeSituation, DateConsultation }
	public enum CODE_CONTEXTE_GET_PARAM implements IEnumParametre { CodeInterne, CodePrestation, DateConsultation }
	public enum CODE_NABM_GET_PARAM implements IEnumParametre { CodeActe, Propriete, DateConsultation }
	public enum CODE_PRESTATION_ASSOC_UP_PARAM implements IEnumParametre { CodeInterne, DatePriseEffet }
	/**
	 * Takes a single Actif parameter. V_CODE_PRESTATION_SUPPR_PARAM, V_CONVENTION_RG_SUPPR_PARAM
	 * and V_TARIF_SUPPR_PARAM declare exactly the same one-constant list.
	 */
	public enum CODE_PRESTATION_GET_PARAM implements IEnumParametre { Actif }
	public enum CODE_PRESTATION_UP_PARAM implements IEnumParametre { CodeInterne, CodeOfficiel, DatePriseEffet, CodeAction }
	public enum CODE_TAUX_PROP_UP_PARAM implements IEnumParametre { DatePriseEffet, CodesPrestation, Propriete }
	public enum CORR_AGE_BENE_PARAM implements IEnumParametre { pk_BENE, CorrigerCarte, DateConsultation }
	public enum COUNT_B2_NUM_FACT_GET_PARAM implements IEnumParametre { pk_B2, EtatLot, EtatFacture }
	public enum DOSSIER_AMC_UP_PARAM implements IEnumParametre { IDLabo, NumDossier, NumOrganisme, SupportManuel, fk_CONVENTION }
	public enum DOSSIER_BENE_UP_PARAM implements IEnumParametre { fk_BENE }
	public enum DOSSIER_CMUC_UP_PARAM implements IEnumParametre { IDLabo, NumDossier }
	/**
	 * Same as DOSSIER_CREATE_PARAM with NumDossier inserted second, so this request sends five
	 * parameters and the other sends four. TypeDossier, Information and DateDossier keep the same
	 * relative order in both.
	 */
	public enum DOSSIER_CREATE_NUM_PARAM implements IEnumParametre { IDLabo, NumDossier, TypeDossier, Information, DateDossier }
	public enum DOSSIER_CREATE_PARAM implements IEnumParametre { IDLabo, TypeDossier, Information, DateDossier }
	public enum DOSSIER_CTRL_UP_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum DOSSIER_ETAT_UP_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum DOSSIER_INS_TRAIT_LOCAL_UP_PARAM implements IEnumParametre { CodeAction }
	public enum DOSSIER_NAT_ASSU_UP_PARAM implements IEnumParametre { IDLabo, NumDossier, NatureAssurance }
	/**
	 * CodeAction comes first here, as in REPONSE_INS_UP_PARAM, and second in
	 * INS_IDENTITE_UP_PARAM. Its position therefore has to be read from each enumeration, not
	 * assumed.
	 */
	public enum DOSSIER_OPPOSITION_UP_PARAM implements IEnumParametre { CodeAction, pk_OPPOSITION }
	public enum DOSSIER_PRESC_UP_PARAM implements IEnumParametre { fk_FONCTPS }
	public enum DOSSIER_QUESTION_UP_PARAM implements IEnumParametre { IDLabo, NumDossier, pk_Question, CodeAction }
	public enum DOSSIER_RECYC_PARAM implements IEnumParametre { IDLabo, NumDossier, FlagRecyclage }
	public enum DOSSIER_REQ_ADR_NEW_PARAM implements IEnumParametre { pk_REQ_ADR }
	public enum DOSSIER_REQ_ADR_UP_PARAM implements IEnumParametre { CodeAction, pk_DOSSIER_REQ_ADR }
	public enum DOSSIER_STS_UP_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum DOSSIER_UP_PARAM implements IEnumParametre { IDLabo, NumDossier }
	/**
	 * FACTURE_UPDATE_ETAT_PARAM repeats these seven constants in this order and appends
	 * CodeAction. FACTURE_SUPPR_PARAM keeps only IDLabo, NumDossier, NumFacture and
	 * NumFactureInitiale, so a change to this list may need matching changes in both.
	 */
	public enum FACTURE_SECURISER_PARAM implements IEnumParametre { IDLabo, NumDossier, NumFacture, TypeFacture, ModeSecurisation, NumFactureInitiale, NumGroupe }
	public enum FACTURE_SUPPR_PARAM implements IEnumParametre { IDLabo, NumDossier, NumFacture, NumFactureInitiale }
	public enum FACTURE_UPDATE_ETAT_PARAM implements IEnumParametre { IDLabo, NumDossier, NumFacture, TypeFacture, ModeSecurisation, NumFactureInitiale, NumGroupe, CodeAction }
	public enum FORCAGE_COMPTEUR_NUM_PARAM implements IEnumParametre { DerniereFacture, TypeCount }
	/**
	 * IDlabo, with a lower-case l, is spelled this way here and in GROUPESSV_LOT_GET_PARAM. It is
	 * a different constant name from the IDLabo used elsewhere, and that difference reaches the
	 * procedure.
	 */
	public enum GROUPESSV_B2_GET_PARAM implements IEnumParametre { pk_B2, IDlabo, NumIDFactPS, NomIDFichierB2 }
	public enum GROUPESSV_B2_UP_PARAM implements IEnumParametre { pk_B2, NomIDFichierB2, CodeAction }
	public enum GROUPESSV_FACT_UP_PARAM implements IEnumParametre { pk_FSE_DRE, NumFacture, TypeFacture, CodeAction }
	public enum GROUPESSV_LOT_GET_PARAM implements IEnumParametre { pk_LOT, IDlabo, NumLot, TypeFlux }
	public enum GROUPESSV_LOT_UP_PARAM implements IEnumParametre { pk_LOT, NumLot, TypeFlux, CodeAction }
	public enum HISTO_ASSUBENE_GET_PARAM implements IEnumParametre { pk_HISTO_ASSUBENE }
	public enum HISTO_ASSUBENE_UP_PARAM implements IEnumParametre { DateConsultation }
	public enum INS_IDENTITE_UP_PARAM implements IEnumParametre { pk_INS_IDENTITE, CodeAction, StatutIdentite, NatureJustificatif, NomUsuel, PrenomUsuel, Usage, DernierEnr, INSCommun, DernierTrait }
	public enum LOT_GET_ORGANISME_AMO_PARAM implements IEnumParametre { pk_LOT, NumGroupe }
	public enum LOT_SECURISER_PARAM implements IEnumParametre { IDLabo, NumLot }
	public enum LOT_SUPPR_PARAM implements IEnumParametre { pk_LOT, NumLot, DateLot }
	public enum LOT_UPDATE_ETAT_PARAM implements IEnumParametre { pk_LOT, IDLabo, NumLot, CodeAction }
	public enum MESSAGE_FICH_ASSOC_UP_PARAM implements IEnumParametre { fk_MESSAGE, pk_MESSAGE_FICH_ASSOC }
	/**
	 * NumIdFactPS, here and in RSP_MESSAGE_HS_UP_PARAM, differs in case from the NumIDFactPS used
	 * elsewhere, and it is sent with this casing.
	 */
	public enum MESSAGE_HS_UP_PARAM implements IEnumParametre { pk_MESSAGE, NumIdFactPS, CleNumIdFactPS }
	public enum MESSAGE_UP_PARAM implements IEnumParametre { pk_MESSAGE }
	public enum NUMGROUPESSV_FACT_GET_PARAM implements IEnumParametre { pk_FSE_DRE, NumGroupe }
	public enum REGLE_ACTE_NABM_GET_PARAM implements IEnumParametre { DateConsultation }
	public enum REGLE_MUT_NABM_GET_PARAM implements IEnumParametre { ActeReference, DateConsultation }
	public enum REPONSE_INS_NEW_PARAM implements IEnumParametre { pk_REPONSE_INS, pk_MODIF_IDENTITE }
	public enum REPONSE_INS_UP_PARAM implements IEnumParametre { CodeAction, pk_REPONSE_INS, pk_MODIF_IDENTITE }
	public enum REQ_ADR_UP_PARAM implements IEnumParametre { pk_REQ_ADR }
	public enum REQ_INS_UP_PARAM implements IEnumParametre { pk_REQ_INS }
	public enum RSP_MESSAGE_HS_UP_PARAM implements IEnumParametre { fk_MESSAGE, fk_MESSAGE_FICH_ASSOC, IDLabo, NumIdFactPS, CodeAction }
	/**
	 * This is the first of several empty enumerations, along with SEARCH_GESTION_UNIQUE_PARAM,
	 * V_BENE_GET_PARAM, V_CONVENTION_GET_PARAM, V_NABM_UP_PARAM and others. With no constants, it
	 * declares no parameter name or order, which leaves both to the _Req caller.
	 */
	public enum SEARCH_GESTION_SEPAREE_PARAM implements IEnumParametre { }
	public enum SEARCH_GESTION_UNIQUE_PARAM implements IEnumParametre { }
	/**
	 * Shares pk_FONCTPS, CodeSpecialite, LocalisationPSTest, DateConsultation and Actif with
	 * SEARCH_TARIF_RB_AMO_GET_PARAM. Here DateConsultation comes before LocalisationPSTest, while
	 * there it comes after, so positions do not carry over between the two lists.
	 */
	public enum SEARCH_MAJO_COMPL_AMO_GET_PARAM implements IEnumParametre { pk_FONCTPS, CodeSpecialite, CodeActeSupport, ComplementActe, DateConsultation, LocalisationPSTest, Actif }
	public enum SEARCH_TARIF_RB_AMO_GET_PARAM implements IEnumParametre { pk_FONCTPS, CodeActe, CodeSpecialite, ZoneTarifTest, LocalisationPSTest, DateConsultation, TouteSpecialite, Actif }
	public enum TOTAL_ACTES_UP_PARAM implements IEnumParametre { IDLabo, NumDossier, NumGroupe }
	public enum V_ACTES_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, NumInterne, NumAffichage, NumIDFactPS, DateExecution }
	public enum V_AMO_DEST_UP_PARAM implements IEnumParametre { DatePriseEffet, Source }
	public enum V_AMO_GET_PARAM implements IEnumParametre { NumAMO, DateConsultation }
	/**
	 * Count is the last constant of this list, as in the other IEnumParametre list enumerations
	 * that declare it. Because this enum implements only IEnumParametre, Count has no isCount role
	 * here; only V_MODIF_IDENTITE_INS_LISTE_PARAM marks one.
	 */
	public enum V_B2_GET_LISTE_PARAM implements IEnumParametre { IDLabo, NomIDFichierB2, TypeFichierB2, EtatB2, DateFichierB2, DateTransmission, Count }
	public enum V_BENE_GET_PARAM implements IEnumParametre { }
	public enum V_BENE_MAN_DOSSIER_UP_PARAM implements IEnumParametre { DateConsultation, pk_BENE, IDLabo, NumDossier }
	public enum V_CODE_PRESTATION_SUPPR_PARAM implements IEnumParametre { Actif }
	public enum V_CONVENTION_CORRESP_UPDATE_PARAM implements IEnumParametre { }
	public enum V_CONVENTION_GET_PARAM implements IEnumParametre { }
	public enum V_CONVENTION_RG_SUPPR_PARAM implements IEnumParametre { Actif }
	public enum V_CONVENTION_RG_UPDATE_PARAM implements IEnumParametre { DatePriseEffet, Source }
	public enum V_CPS_GET_PARAM implements IEnumParametre { NumIDFactPS }
	public enum V_DOSSIER9005_GET_PARAM implements IEnumParametre { }
	public enum V_DOSSIER_COMPL_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, Complement }
	public enum V_DOSSIER_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, Information }
	public enum V_DOSSIER_LISTE_ANCIEN_GET_PARAM implements IEnumParametre { IDLabo, DateDossier, NbDossier }
	public enum V_DOSSIER_LISTE_GET_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum V_DOSSIER_LISTE_INS_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum V_DOSSIER_MUTAMC_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, MutouAMC }
	public enum V_DOSSIER_OPPOSITION_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, NumSerieCarteVitale }
	public enum V_DOSSIER_REPONSE_INS_GET_PARAM implements IEnumParametre { pk_REPONSE_INS, IDLabo, NumDossier }
	public enum V_DOSSIER_REQ_ADR_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, DateRequete, NIR, DateNaissance, RangNaissance, DateReference, Source }
	public enum V_DOSSIER_STATUT_INS_GET_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum V_DOSSIER_STS_GET_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum V_FACTURE_GET_PARAM implements IEnumParametre { IDLabo, NumDossier, NumFacture, TypeFacture, ModeSecurisation, NumFactureInitiale, NumGroupe, DateFacturation }
	public enum V_FACTURE_LAST_PARAM implements IEnumParametre { IDLabo }
	public enum V_FACTURE_LISTE_PARAM implements IEnumParametre { IDLabo, NumDossier, NumFacture, TypeFacture, NumLot, DateLot, Count }
	/**
	 * pk_ACTE here is singular, unlike pk_ACTES in ACTES_UP_PARAM, so the two are distinct
	 * parameter names.
	 */
	public enum V_FORCAGE_UP_PARAM implements IEnumParametre { pk_FORCAGE, IDLabo, NumDossier, pk_ACTE, Annuler }
	public enum V_FORMULEAMC_GET_PARAM implements IEnumParametre { NumFormuleAMC }
	public enum V_FORMULEAMC_UP_PARAM_STS implements IEnumParametre { CodeAction, versionSTS }
	/**
	 * Declares the same two constants, in the same order, as V_GROUPE_BENE_GET_PARAM below, yet it
	 * is a separate type. Either list can therefore change without touching the other request.
	 */
	public enum V_GROUPE_BENE_DATE_GET_PARAM implements IEnumParametre { pk_BENE, GroupeBene }
	public enum V_GROUPE_BENE_GET_PARAM implements IEnumParametre { pk_BENE, GroupeBene }
	public enum V_LIEU_NAIS_GET_PARAM implements IEnumParametre { pk_CODE_LIEU, Libelle, CodeLieu, TypeLieu, Limit }
	public enum V_LOCPS_GET_PARAM implements IEnumParametre { LocalisationPS, Libelle }
	/**
	 * V_LOT_GET_LISTE_DATE_PARAM and V_LOT_GET_LISTE_PARAM both end with tri then Count, but
	 * differ before that. This one has DateDebutLot, DateFinLot and NbTransmissionMin, while the
	 * other has NumIDFactPS and DateLot.
	 */
	public enum V_LOT_GET_LISTE_DATE_PARAM implements IEnumParametre { IDLabo, NumLot, EtatLot, DateDebutLot, DateFinLot, NomIDFichierB2, NbTransmissionMin, tri, Count }
	public enum V_LOT_GET_LISTE_PARAM implements IEnumParametre { IDLabo, NumIDFactPS, NumLot, DateLot, EtatLot, NomIDFichierB2, tri, Count }
	public enum V_MAJO_RB_AMO_INT_GET_PARAM implements IEnumParametre { pk_TARIF_AMO, CodeInterne, CodeSpecialite, DateConsultation }
	public enum V_MESSAGE_B2_GET_LISTE_PARAM implements IEnumParametre { IDLabo, NumIDFactPS, NomIDFichierB2, Sujet, DateMessageDebut, EtatMessage }
	public enum V_MESSAGE_FICH_ASSOC_GET_LISTE_PARAM implements IEnumParametre { pk_MESSAGE_FICH_ASSOC, fk_MESSAGE, Partie }
	public enum V_MESSAGE_GET_LISTE_PARAM implements IEnumParametre { IDLabo, NumIDFactPS, Expediteur, Destinataire, Sujet, EtatMessage, DateMessageDebut, DateMessageFin, TopLecture, Count }
	public enum V_MESSAGE_RSP_GET_LISTE_PARAM implements IEnumParametre { IDLabo, NumIDFactPS, NumDossier, NumFacture, fk_FSE_DRE, Count }
	public enum V_MODIF_IDENTITE_INS_GET_PARAM implements IEnumParametre { pk_MODIF_INS_IDENTITE }
	public enum V_MUTAMC_MAN_DOSSIER_UP_PARAM implements IEnumParametre { DateConsultation, pk_BENE, MutouAMC }
	public enum V_MUT_AMC_GET_PARAM implements IEnumParametre { NumOrganisme, DateConsultation }
	/**
	 * Equal to V_MUT_AMC_GET_PARAM with CodeAction appended, so the two share their first two
	 * positions.
	 */
	public enum V_MUT_AMC_UP_PARAM implements IEnumParametre { NumOrganisme, DateConsultation, CodeAction }
	public enum V_NABM_ACTES_UP_PARAM implements IEnumParametre { }
	public enum V_NABM_UP_PARAM implements IEnumParametre { }
	public enum V_PARAMAMC_GET_PARAM implements IEnumParametre { }
	public enum V_PS_GET_PARAM implements IEnumParametre { NumIDFactPS }
	public enum V_PS_UP_PARAM implements IEnumParametre { pk_FONCTPS }
	public enum V_REPONSE_INS_GET_PARAM implements IEnumParametre { pk_REPONSE_INS, Service, NIR, DateNaissance, RangNaissance, Nom, Prenom, DateDebut, DateFin, Source }
	public enum V_REQ_ADR_GET_PARAM implements IEnumParametre { NIR, DateNaissance, RangNaissance, DateReference, DateHeureRequeteADR, Source }
	public enum V_SEARCH_FORCAGE_GET_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum V_SEARCH_LOGMESSAGE_LISTE_PARAM implements IEnumParametre { }
	public enum V_TARIF_SUPPR_PARAM implements IEnumParametre { Actif }
	public enum V_TOTAL_ACTES_GET_PARAM implements IEnumParametre { IDLabo, NumDossier }
	public enum V_TRAIT_IDENTITE_INS_GET_PARAM implements IEnumParametre { TypeIdentite, Source, TopDernierEnrPS, TopDernierEnr }
	public enum V_ZONE_TARIF_GET_PARAM implements IEnumParametre { CodeConventionel, CodeSpecialite }

	/**
	 * Liste paginée des identités : Count demande la colonne Compteur, Offset et Limit bornent la page.
	 */
	public enum V_MODIF_IDENTITE_INS_LISTE_PARAM implements IEnumParametreRange {
		/**
		 * Six filter parameters come before Count, Offset and Limit. Each role method below tests
		 * identity against one constant, so exactly one constant answers true per role. Removing
		 * or renaming that constant stops the method from compiling.
		 */
		TypeIdentite, Source, TopDernierEnrPS, TopDernierEnr, Matricule, OID, Count, Offset, Limit;

		@Override
		public boolean isCount() {
			// Identity comparison is enough because each enum constant is a single instance;
			// isOffset and isLimit follow the same pattern.
			return this == Count;
		}

		@Override
		public boolean isOffset() {
			return this == Offset;
		}

		@Override
		public boolean isLimit() {
			return this == Limit;
		}
	}
}
