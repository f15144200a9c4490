/*
 * Builds an unsigned Vitale assertion. The templates for the service and type are merged, then
 * filled first with the root data and then with the card's data. The filled document is kept in
 * replacedoc, and its serialized bytes are returned.
 */
package melmevan.lecteur.assertion.create;

import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.tlsi.assertion.ExtractVitale;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.print.PrintUtil;
import melmevan.util.ByteArray;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * Assertion Vitale : les modèles remplis des données de la racine puis de celles de la carte Vitale.
 */
public class AssertionVitaleReplacer extends AbstractAssertionReplacer {

	ExtractVitale extractvitale;

	public AssertionVitaleReplacer(ExtractVitale extractVitale) {
		manager = AssertionIniManager.getInstance();
		extractvitale = extractVitale;
	}

	@Override
	public ByteArray genAssertionNonSignee(String service, ITlsiConstante.ASSERTION_TYPE type) throws ExceptionMelmevan, IOException {
		Document docAssertion = mergeTemplates(service, type);
		// mergeTemplates must run first because it sets the extractRoot used here.
		extractRoot.replaceElements(docAssertion, docAssertion.getDocumentElement(), null);
		extractvitale.replaceElements(docAssertion, docAssertion.getDocumentElement(), null);
		replacedoc = docAssertion;
		return PrintUtil.transformerIdentite(docAssertion);
	}
}
