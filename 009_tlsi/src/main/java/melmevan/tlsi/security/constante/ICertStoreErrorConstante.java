/*
 * Declares the error contexts and message enums for certificate checks, certificate providers and
 * key-store access. Each enum is tied to its context through the ErrorContexteID annotation, and
 * each constant carries a French message that getState returns. Per the type comment, a constant's
 * ordinal is its default code, so new constants belong at the end of their enum.
 */
package melmevan.tlsi.security.constante;

import melmevan.error.annotation.ErrorContexteID;
import melmevan.util.IEnumState;

/**
 * Erreurs du contrôle des certificats, des fournisseurs de certificats (annuaire, dossier) et du magasin de clés. Le
 * rang de chaque constante est son code par défaut (CertStoreErrorUtil) : l'ordre ne doit pas changer.
 */
public interface ICertStoreErrorConstante {

	/**
	 * Each string is reused as the id of one enum's annotation below, so the constant and the
	 * annotation id cannot drift apart.
	 */
	public static final String ERROR_CONTEXT_CERTIFICAT_CHECK = "CERTIFICAT_CHECK";
	public static final String ERROR_CONTEXT_CERTIFICAT_PROVIDER = "CERTIFICAT_PROVIDER";
	public static final String ERROR_CONTEXT_KEYSTORE_ACCESS = "KEYSTORE_ACCESS";

	@ErrorContexteID(id = ERROR_CONTEXT_CERTIFICAT_CHECK)
	public static enum _CERTIFICAT_CHECK_ERROR implements IEnumState {
		/**
		 * Ordinals start at 0 here. CERTIFICAT_EXPIRE is 5 and CERTIFICAT_AUTORITE is 7, and both
		 * would shift if a constant were inserted above them.
		 */
		CERTIFICAT_REVOQUE("Certificat révoqué"),
		CERTIFICAT_PARAM("Certificat non vérifiable (émetteur inconnu ou donnée invalide)"),
		CRL_INVALIDE("Liste de révocation invalide"),
		CERTIFICAT_INVALIDE("Certificat invalide"),
		AUCUN_CERTIFICAT("Aucun certificat valide"),
		CERTIFICAT_EXPIRE("Certificat expiré"),
		CERTIFICAT_INACTIF("Certificat pas encore valide"),
		CERTIFICAT_AUTORITE("Aucun certificat dans la chaîne de certification");

		String msg;

		_CERTIFICAT_CHECK_ERROR(String msg) {
			this.msg = msg;
		}

		@Override
		public String getState() {
			return msg;
		}
	}

	@ErrorContexteID(id = ERROR_CONTEXT_CERTIFICAT_PROVIDER)
	public static enum _CERTIFICAT_PROVIDER_ERROR implements IEnumState {
		/**
		 * Ordinals run from 0 to 3 in this enum, counted independently of the other two.
		 */
		PROVIDER_PARAM("Paramètres du fournisseur de certificats invalides"),
		ADRESSE_CRL("Liste de révocation introuvable"),
		ADRESSE_CERTIFICAT("Annuaire des certificats injoignable"),
		ADRESSE_CA("Annuaire des autorités de certification injoignable");

		String msg;

		_CERTIFICAT_PROVIDER_ERROR(String msg) {
			this.msg = msg;
		}

		@Override
		public String getState() {
			return msg;
		}
	}

	@ErrorContexteID(id = ERROR_CONTEXT_KEYSTORE_ACCESS)
	public static enum _KEYSTORE_ACCESS_ERROR implements IEnumState {
		/**
		 * Ordinals run from 0 to 5. LOAD, GET and SAVE concern the whole store, while the
		 * _CERTIFICAT variants concern a single entry.
		 */
		UNKNOWN_PROVIDER_TYPE("Type de magasin de clés inconnu"),
		LOAD("Echec du chargement du magasin de clés"),
		LOAD_CERTIFICAT("Echec de la lecture d'un certificat du magasin de clés"),
		GET("Echec de la lecture des alias du magasin de clés"),
		SAVE("Echec de l'enregistrement du magasin de clés"),
		SAVE_CERTIFICAT("Echec de l'enregistrement d'un certificat du magasin de clés");

		String msg;

		_KEYSTORE_ACCESS_ERROR(String msg) {
			this.msg = msg;
		}

		@Override
		public String getState() {
			return msg;
		}
	}
}
