/*
 * Names of the dossier tables, each paired with a BLOC_ array that lists its columns in order, and
 * enums whose toString returns a stored code or a table name. The AMC complement reuses the
 * IFormuleAMC column names, so the formula columns carry the same names in both tables.
 * DOSSIER_COMPLEMENT maps a complement to its table constant. The state enums use one-letter
 * codes, and UNSET is the empty string.
 */
package melmevan.constant;

/**
 * Champs du dossier et de ses compléments ; chaque bloc BLOC_X donne les colonnes de la table X.
 */
public interface IDossier {

	String DOSSIER = "DOSSIER";
	String DOSSIER_IDLABO = "IDLabo";
	String DOSSIER_NUMDOSSIER = "NumDossier";

	String DOSSIER_AMC = "DOSSIER_AMC";
	/**
	 * These aliases point at the IFormuleAMC constants, so renaming a column there also renames it
	 * in the AMC complement.
	 */
	String DOSSIER_AMC_PLAFOND = IFormuleAMC.FORMULEAMC_PLAFOND;
	String DOSSIER_AMC_PDR = IFormuleAMC.FORMULEAMC_PDR;
	String DOSSIER_AMC_PTR = IFormuleAMC.FORMULEAMC_PTR;
	String DOSSIER_AMC_PMRO = IFormuleAMC.FORMULEAMC_PMRO;
	String DOSSIER_AMC_PPMSS = IFormuleAMC.FORMULEAMC_PPMSS;
	String DOSSIER_AMC_PTM = IFormuleAMC.FORMULEAMC_PTM;
	String DOSSIER_AMC_FORFAIT = IFormuleAMC.FORMULEAMC_FORFAIT;
	String DOSSIER_AMC_PCTHEORIQUE = IFormuleAMC.FORMULEAMC_PTCTHEORIQUE;
	/**
	 * NumFormuleAMC is taken straight from IFormuleAMC with no DOSSIER_AMC alias. The array order
	 * is the column order.
	 */
	String[] BLOC_DOSSIER_AMC = { "NatureJustificatifAMC", "TPAMC", "TPC", "TypeGestion", "CritereSecondaire",
			"TypeConvention", IFormuleAMC.FORMULEAMC_NUMFORMULE, DOSSIER_AMC_PLAFOND, DOSSIER_AMC_PDR, DOSSIER_AMC_PTR,
			DOSSIER_AMC_PMRO, DOSSIER_AMC_PPMSS, DOSSIER_AMC_PTM, DOSSIER_AMC_FORFAIT, DOSSIER_AMC_PCTHEORIQUE,
			"ReponsePEC", "TypeAccordPEC", "NumAMCPEC", "MontantTotalPEC", "SaisieParActes", "AssistanceSTS",
			"CodeAiguillageSTS", "TypeContrat", "AttestationCMUC" };

	String DOSSIER_CMUC = "DOSSIER_CMUC";
	String[] BLOC_DOSSIER_CMUC = { "CodeServiceAMOBene", "IndicateurTraitAMC", "DateDebutServiceAMOBene",
			"DateFinServiceAMOBene" };

	String DOSSIER_MA = "DOSSIER_MA";
	String[] BLOC_DOSSIER_MA = { "DateMA" };

	String DOSSIER_SG = "DOSSIER_SG";
	String[] BLOC_DOSSIER_SG = { "ActeSoumisPEC", "DateEnvoiDemande", "CodeAccord", "MontantPEC", "IdentificationPEC",
			"OrganismeAMO" };

	String DOSSIER_AT = "DOSSIER_AT";
	String[] BLOC_DOSSIER_AT = { "DateAT", "OrganismeATIdentifie", "NumAT", "CleNumAT", "OrganismeGestionAT",
			"PresentationFeuilletAT" };

	/**
	 * Le complément PM n'a pas de colonne : sa table d'entrée est vide.
	 */
	String DOSSIER_PM = "DOSSIER_PM";
	String[] BLOC_DOSSIER_PM = {};

	String DOSSIER_AS = "DOSSIER_AS";
	String[] BLOC_DOSSIER_AS = { "AccidentCommun", "DateAccidentCommun" };

	String DOSSIER_ETAT = "DOSSIER_ETAT";
	String[] BLOC_DOSSIER_ETAT = { "EtatAMO", "EtatFact", "EtatAMC" };

	String DOSSIER_CTRL = "DOSSIER_CTRL";
	String[] BLOC_DOSSIER_CTRL = { "Flag", "Valeur", "Actif" };

	String DOSSIER_OPPOSITION = "DOSSIER_OPPOSITION";
	/**
	 * The opposition table starts with the same IDLabo and NumDossier names as the dossier key.
	 */
	String[] BLOC_DOSSIER_OPPOSITION = { DOSSIER_IDLABO, DOSSIER_NUMDOSSIER, "fk_BENE", "NumSerieCarteVitale" };

	String DOSSIER_ADD7_NAT_ASSU = "DOSSIER_ADD7_NAT_ASSU";
	String[] BLOC_DOSSIER_ADD7_NAT_ASSU = { "AttestationVictimeAttentat", "MontantPECAPIAS" };

	/**
	 * Complément du dossier (paramètre Complement) : le nom de la table du complément.
	 */
	enum DOSSIER_COMPLEMENT {
		/**
		 * toString gives the table name; for example AMC.toString() returns "DOSSIER_AMC". The
		 * ETAT, CTRL, OPPOSITION and ADD7 tables have no constant here.
		 */
		AMC(DOSSIER_AMC), CMUC(DOSSIER_CMUC), MA(DOSSIER_MA), SG(DOSSIER_SG), AT(DOSSIER_AT), PM(DOSSIER_PM),
		AS(DOSSIER_AS);

		String table;

		DOSSIER_COMPLEMENT(String table) {
			this.table = table;
		}

		@Override
		public String toString() {
			return table;
		}
	}

	enum DOSSIER_TYPE {
		/**
		 * FSE gives "F" and DRE gives "D".
		 */
		FSE("F"), DRE("D");

		String type;

		DOSSIER_TYPE(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	enum EtatAMO {
		UNSET(""), VALIDE("V"), INCOMPLET("I"), ERREUR("X");

		String etat;

		EtatAMO(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}

	/**
	 * FACTURE is "F" and NON_FACTURE is "N"; UNSET gives "".
	 */
	enum EtatFactAMC {
		UNSET(""), FACTURE("F"), NON_FACTURE("N");

		String etat;

		EtatFactAMC(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}

	enum EtatAMC {
		UNSET(""), VALIDE("V"), INCOMPLET("I"), ERREUR("X");

		String etat;

		EtatAMC(String etat) {
			this.etat = etat;
		}

		@Override
		public String toString() {
			return etat;
		}
	}
}
