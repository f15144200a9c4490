package melmevan.constant;

/**
 * Identité nationale de santé : champs de l'identité, de ses traits et des réponses du service,
 * statuts et codes envoyés.
 */
public interface IINS {

	String INS_IDENTITE = "INS_IDENTITE";
	String INS_HISTO = "INS_HISTO";

	/**
	 * Traits d'identité rendus par le service ou saisis.
	 */
	String[] BLOC_TRAIT = { "NomNaissance", "Prenoms", "PrenomNaissance", "Sexe", "DateNaissance", "LieuNaissance" };
	/**
	 * Matricule INS et son organisme d'affectation.
	 */
	String[] BLOC_ID = { "NumIdentifiant", "CleNumIdentifiant", "OID" };
	String[] BLOC_IDENTITE = { "TypeIdentite", "DateCreation", "DateVerification", "Source", "NumIdentifiant",
			"CleNumIdentifiant", "OID", "NomNaissance", "Prenoms", "PrenomNaissance", "Sexe", "DateNaissance",
			"LieuNaissance" };
	String[] BLOC_INS_HISTO = { "NumIdentifiant", "CleNumIdentifiant", "OID", "NomNaissance", "Prenoms",
			"PrenomNaissance", "Sexe", "DateNaissance", "LieuNaissance" };

	String DOSSIER_TRAIT_LOCAL = "DOSSIER_TRAIT_LOCAL";
	String[] BLOC_DOSSIER_TRAIT_LOCAL = { "IDLabo", "NumDossier", "NomUsuelBene", "PrenomBene", "NumIdentifiant",
			"CleNumIdentifiant", "OID", "JustificatifIdentite", "StatutIdentite", "PSResponsable", "NomNaissance",
			"Prenoms", "PrenomNaissance", "Sexe", "DateNaissance", "LieuNaissance" };

	String DOSSIER_REPONSE_INS = "DOSSIER_REPONSE_INS";
	String[] BLOC_DOSSIER_REPONSE_INS = { "IDLabo", "NumDossier", "fk_BENE", "Usage", "EtatINS" };

	String REPONSE_INS = "REPONSE_INS";
	String[] BLOC_REPONSE_INS = { "fk_BENE", "Usage", "EtatINS" };

	/**
	 * Lieu de naissance cherché (paramètre TypeLieu).
	 */
	enum INS_TYPE_LIEU {
		COMMUNE("C"), PAYS("P");

		String type;

		INS_TYPE_LIEU(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * Origine de l'identité : rendue par le service INS ou saisie localement.
	 */
	enum INS_TYPE_IDENTITE {
		Service("S"), Locale("L");

		String type;

		INS_TYPE_IDENTITE(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * Statut de l'identité ; officiel() est le code du référentiel d'identitovigilance.
	 */
	enum INS_ID_STATUT {
		_PROVISOIRE("PROV"), _RECUPERE("RECUP"), _VALIDE("VALI"), _QUALIFIE("QUAL");

		String code;

		INS_ID_STATUT(String code) {
			this.code = code;
		}

		public String officiel() {
			return code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	enum EtatINS {
		Cree("C"), Attache("A"), Enregistre("E");

		String code;

		EtatINS(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	/**
	 * Appels au téléservice INS ; INS1_RECH_CV cherche l'identité à partir de la carte Vitale.
	 */
	enum INS_WS {
		INS1_RECH_CV
	}
}
