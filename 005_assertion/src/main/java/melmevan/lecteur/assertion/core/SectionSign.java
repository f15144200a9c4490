package melmevan.lecteur.assertion.core;

import melmevan.filemanager.annotation.BindingIni;

/**
 * Sous-section ASSERTIONn.SIGNATUREm : un couple de mécanismes de la carte (SignatureID, DigestID : noms de
 * ICryptoErrorConstante.PKCS11_MECHANISMS, DigestID étant aussi l'algorithme Java du condensé quand la carte ne le
 * calcule pas) et les algorithmes XML-DSig écrits dans SignedInfo.
 */
public class SectionSign {
	@BindingIni(value = "SignatureID", requis = true)
	protected String signatureID;
	@BindingIni(value = "DigestID", requis = true)
	protected String digestID;
	@BindingIni(value = "SignatureMethod", requis = true)
	protected String signatureMethod;
	@BindingIni(value = "DigestMethod", requis = true)
	protected String digestMethod;

	public SectionSign() {
	}

	public String getSignatureID() {
		return signatureID;
	}

	public String getDigestID() {
		return digestID;
	}

	public String getSignatureMethod() {
		return signatureMethod;
	}

	public String getDigestMethod() {
		return digestMethod;
	}
}
