package melmevan.tlsi.crypto.constante;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/**
 * Mécanismes PKCS#11 que les sections SIGNATURE de assertion.ini nomment (SignatureID, DigestID) : par le nom de la
 * constante ou par son libellé, qui est aussi le nom de l'algorithme Java du condensé.
 */
public interface ICryptoErrorConstante {

	public enum PKCS11_MECHANISMS {
		SHA1_RSA_PKCS("SHA1withRSA", PKCS11Constants.CKM_SHA1_RSA_PKCS),
		SHA256_RSA_PKCS("SHA256withRSA", PKCS11Constants.CKM_SHA256_RSA_PKCS),
		SHA1("SHA-1", PKCS11Constants.CKM_SHA_1),
		SHA256("SHA-256", PKCS11Constants.CKM_SHA256);

		private final String libelle;
		private final long code;

		PKCS11_MECHANISMS(String libelle, long code) {
			this.libelle = libelle;
			this.code = code;
		}

		public Mechanism getMechanism() {
			return Mechanism.get(code);
		}

		@Override
		public String toString() {
			return libelle;
		}
	}
}
