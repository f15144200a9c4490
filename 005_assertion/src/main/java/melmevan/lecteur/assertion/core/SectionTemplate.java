package melmevan.lecteur.assertion.core;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.DefaultValue;

/**
 * Section TEMPLATE : le modèle racine de toute assertion, dans le dossier templates, auquel s'ajoutent les
 * modèles que defAssertion.csv donne pour chaque assertion.
 */
public class SectionTemplate {
	@BindingIni("Assertion")
	@DefaultValue("assertion.xml")
	protected String assertion;

	public SectionTemplate() {
	}

	public String getAssertion() {
		return assertion;
	}
}
