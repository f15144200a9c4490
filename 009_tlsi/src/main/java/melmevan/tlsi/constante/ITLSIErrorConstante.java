package melmevan.tlsi.constante;

import melmevan.error.annotation.ErrorContexteID;
import melmevan.util.IEnumState;

/**
 * The Interface ITLSIErrorConstante.
 */
public interface ITLSIErrorConstante {

	/** The Constant ERROR_CONTEXT_CRYPTO. */
	public static final String ERROR_CONTEXT_CRYPTO = "CRYPTO";

	/** The Constant ERROR_CONTEXT_ASSERTION. */
	public static final String ERROR_CONTEXT_ASSERTION = "ASSERTION";

	/** The Constant ERROR_CONTEXT_ADR_SOAP. */
	public static final String ERROR_CONTEXT_ADR_SOAP = "ADR_SOAP";

	/** The Constant ERROR_CONTEXT_ADR_SOAP_DEF. */
	public static final String ERROR_CONTEXT_ADR_SOAP_DEF = "ADR_SOAP_DEF";

	/** The Constant ERROR_CONTEXT_ADR_IGNORE_ELEMENT. */
	public static final String ERROR_CONTEXT_ADR_IGNORE_ELEMENT = "ADR_IGNORE_ELEMENT";

	/** The Constant ERROR_CONTEXT_ADR_IGNORE_VALUE. */
	public static final String ERROR_CONTEXT_ADR_IGNORE_VALUE = "ADR_IGNORE_VALUE";

	/** The Constant ERROR_CONTEXT_ADR_NB_APPEL. */
	public static final String ERROR_CONTEXT_ADR_NB_APPEL = "ADR_NB_APPEL";

	/**
	 * The Enum _CRYPTO_ERROR.
	 */
	@ErrorContexteID(id = ERROR_CONTEXT_CRYPTO)
	public static enum _CRYPTO_ERROR implements IEnumState {

		/** The echec cryptolib. */
		ECHEC_CRYPTOLIB("Initialisation de la cryptolib"),

		/** The wrapper init. */
		WRAPPER_INIT("Initialisation du wrapper "),

		/** The lecteur absent. */
		LECTEUR_ABSENT("Auncun lecteur connecté"),

		/** The echec session cps. */
		ECHEC_SESSION_CPS("Echec d'ouverture de session CPS"),

		/** The session cps invalide. */
		SESSION_CPS_INVALIDE("Session CPS invalide"),

		/** The ressource inconnue. */
		RESSOURCE_INCONNUE("nom de ressource inconnu"),

		/** The certificat absent. */
		CERTIFICAT_ABSENT("Echec de la lecture du certificat"),

		/** The echec sign. */
		ECHEC_SIGN("Echec de la signature"),

		/** The echec digest. */
		ECHEC_DIGEST("Echec du hashage des donnees"),

		/** The sign aucun algo. */
		SIGN_AUCUN_ALGO("Aucun algorithme de signature trouvé"),

		/** The digest algo inconnu. */
		DIGEST_ALGO_INCONNU("Algorithme de hashage inconnu"),

		/** The echec format carte. */
		ECHEC_FORMAT_CARTE("Format de carte CPS non supporté"),

		/** The echec objet cps. */
		ECHEC_OBJET_CPS("Echec de l'extraction de l'objet CPS"),

		/** The situation cps absent. */
		SITUATION_CPS_ABSENT("Aucune situation trouvée en carte"),
		/** The echec LOGIN */
		ECHEC_LOGIN_CPS_PIN_ERRONE("Code pin erroné"),
		/** The echec LOGIN */
		ECHEC_LOGIN_CPS_PIN_LOCKED("Carte bloquée")

		;

		/**
		 * Instantiates a new crypto error.
		 * 
		 * @param msg the msg
		 */
		_CRYPTO_ERROR(String msg) {
			// The field initializer runs before this body, so the "" default is always replaced by
			// the declared label.
			this.msg = msg;
		}

		/** The msg. */
		String msg = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see melmevan.util.IEnumState#getState()
		 */
		@Override
		public String getState() {
			// Returns the label only; the context the error belongs to comes from the
			// @ErrorContexteID value on the enum, here "CRYPTO".
			return msg;
		}
	};

	/**
	 * The Enum _ASSERTION_ERROR.
	 */
	@ErrorContexteID(id = ERROR_CONTEXT_ASSERTION)
	public static enum _ASSERTION_ERROR implements IEnumState {

		/** The lec cert. */
		LEC_CERT("Echec lecture certificat"),

		/** The saisie pin necessaire. */
		SAISIE_PIN_NECESSAIRE("Saisie pin nécessaire"),

		/** The cps retiree. */
		CPS_RETIREE("Carte retiree du lecteur"),

		/** The cps absente. */
		CPS_ABSENTE("Carte absente du lecteur"),

		/** The carte vitale retiree. */
		CARTE_VITALE_RETIREE("Donnees carte Vitale incoherentes"),

		/** The cps incoherente. */
		CPS_INCOHERENTE("Donnees carte PS incoherentes"),

		/** The assertion ps obsolete. */
		ASSERTION_PS_OBSOLETE("Assertion PS Obsolete"),

		/** The assertion vitale obsolete. */
		ASSERTION_VITALE_OBSOLETE("Assertion Vitale Obsolete"),

		/** The erreur lec cps. */
		ERREUR_LEC_CPS("Erreur de lecture de la cps")

		;

		/**
		 * Instantiates a new assertion error.
		 * 
		 * @param msg the msg
		 */
		_ASSERTION_ERROR(String msg) {
			// Same pattern as _CRYPTO_ERROR: the label given at declaration replaces the ""
			// default.
			this.msg = msg;
		}

		/** The msg. */
		String msg = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see melmevan.util.IEnumState#getState()
		 */
		@Override
		public String getState() {
			// Context "ASSERTION". The ids are the ERROR_CONTEXT_* strings, so changing one of
			// those strings changes the id on the matching enum's annotation.
			return msg;
		}
	};

	/**
	 * The Enum _SOAP_ERROR.
	 */
	@ErrorContexteID(id = ERROR_CONTEXT_ADR_SOAP)
	public static enum _SOAP_ERROR implements IEnumState {

		/** The assertion ps obsolete. */
		_ASSERTION_PS_OBSOLETE("Assertion PS Obsolete"),

		/** The assertion vitale obsolete. */
		_ASSERTION_VITALE_OBSOLETE("Assertion Vitale Obsolete");

		/**
		 * Instantiates a new error soap.
		 * 
		 * @param msg the msg
		 */
		_SOAP_ERROR(String msg) {
			// The labels repeat two _ASSERTION_ERROR ones; the leading underscore keeps the
			// constant names apart, and the annotation puts them under ADR_SOAP instead of
			// ASSERTION.
			this.msg = msg;
		}

		/** The msg. */
		String msg = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see melmevan.util.IEnumState#getState()
		 */
		@Override
		public String getState() {
			// Context "ADR_SOAP"; callers tell these apart from the ASSERTION ones by enum type,
			// not by label.
			return msg;
		}
	};

	/**
	 * The Enum _ADR_IGNORE_ELEMENT.
	 */
	@ErrorContexteID(id = ERROR_CONTEXT_ADR_IGNORE_ELEMENT)
	public static enum _ADR_IGNORE_ELEMENT implements IEnumState {

		/** The element inconnu. */
		ELEMENT_INCONNU("Element Inconnu");

		/**
		 * Instantiates a new adr ignore.
		 * 
		 * @param msg the msg
		 */
		_ADR_IGNORE_ELEMENT(String msg) {
			// A single constant; the label replaces the "" default.
			this.msg = msg;
		}

		/** The msg. */
		String msg = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see melmevan.util.IEnumState#getState()
		 */
		@Override
		public String getState() {
			// Context "ADR_IGNORE_ELEMENT".
			return msg;
		}
	};

	/**
	 * The Enum _ADR_IGNORE_VALUE.
	 */
	@ErrorContexteID(id = ERROR_CONTEXT_ADR_IGNORE_VALUE)
	public static enum _ADR_IGNORE_VALUE implements IEnumState {

		/** The donnee amo incorrecte. */
		DONNEE_AMO_INCORRECTE("Donnee incorrecte AMO"),

		/** The donnee amc incorrecte. */
		DONNEE_AMC_INCORRECTE("Donnee incorrecte AMC"),

		/** The rattachement cv. */
		RATTACHEMENT_CV("Rattachement cv");

		/**
		 * Instantiates a new adr ignore value.
		 * 
		 * @param msg the msg
		 */
		_ADR_IGNORE_VALUE(String msg) {
			// The label replaces the "" default, as in the other enums.
			this.msg = msg;
		}

		/** The msg. */
		String msg = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see melmevan.util.IEnumState#getState()
		 */
		@Override
		public String getState() {
			// Context "ADR_IGNORE_VALUE"; the AMO and AMC constants differ only in the last word
			// of their label.
			return msg;
		}
	};

	/**
	 * The Enum _ADR_NB_APPEL.
	 */
	@ErrorContexteID(id = ERROR_CONTEXT_ADR_NB_APPEL)
	public static enum _ADR_NB_APPEL implements IEnumState {

		/** The controle date ref. */
		DATE_REF("Controle appel a la date de reference"),

		/** The controle jour. */
		JOUR("Controle appel pour la journee"),

		/** The controle dossier/fse. */
		DOSSIER("Controle appel pour le dossier/fse");

		/**
		 * Instantiates a new adr controle appel.
		 * 
		 * @param msg the msg
		 */
		_ADR_NB_APPEL(String msg) {
			// The three labels name the check made at the reference date, for the day, and for the
			// dossier/fse.
			this.msg = msg;
		}

		/** The msg. */
		String msg = "";

		/*
		 * (non-Javadoc)
		 * 
		 * @see melmevan.util.IEnumState#getState()
		 */
		@Override
		public String getState() {
			// Context "ADR_NB_APPEL".
			return msg;
		}
	};

}
