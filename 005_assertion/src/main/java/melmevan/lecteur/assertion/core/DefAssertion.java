package melmevan.lecteur.assertion.core;

import melmevan.filemanager.annotation.BindingCSV;
import melmevan.lecteur.assertion.constante.IAssertionConstante;
import melmevan.tlsi.constante.ITlsiConstante;

/**
 * Ligne de defAssertion.csv (avec titres) : type d'assertion (1 CPS, 2 Vitale);service TLSI;données signées (vide :
 * assertion non signée);modèles ajoutés dans l'ordre sous la racine, séparés par des espaces.
 */
public class DefAssertion {
	@BindingCSV(0)
	ITlsiConstante.ASSERTION_TYPE typeAssertion;
	@BindingCSV(1)
	String service;
	@BindingCSV(2)
	IAssertionConstante.SIGNED_DATA signedData;
	@BindingCSV(3)
	String templates;

	public ITlsiConstante.ASSERTION_TYPE getTypeAssertion() {
		return typeAssertion;
	}

	public String getService() {
		return service;
	}

	public IAssertionConstante.SIGNED_DATA getSignedData() {
		return signedData;
	}

	public String[] getTemplates() {
		return templates == null || templates.trim().isEmpty() ? new String[0] : templates.trim().split("\\s+");
	}
}
