package melmevan.lecteur.assertion.create;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.filemanager.TypeFile;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.lecteur.assertion.core.DefAssertion;
import melmevan.lecteur.assertion.core.SectionSign;
import melmevan.tlsi.assertion.ExtractAssertion;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.tlsi.parse.ParseUtil;
import melmevan.tlsi.print.PrintUtil;
import melmevan.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Assertion construite à partir des modèles XML (dossier templates) puis, pour une assertion signée, signature
 * XML-DSig enveloppée : la référence est l'assertion entière (URI "#ID") sans sa Signature, et la carte signe la
 * forme canonique de SignedInfo, calculée selon son CanonicalizationMethod (exclusive).
 */
public abstract class AbstractAssertionReplacer {

	protected AssertionIniManager manager;
	protected ExtractAssertion extractRoot;
	protected Document replacedoc;
	/** Section de signature choisie (celle dont la carte connaît le mécanisme), null avant digestData. */
	protected SectionSign secSign = null;

	public abstract ByteArray genAssertionNonSignee(String service, ITlsiConstante.ASSERTION_TYPE type) throws ExceptionMelmevan, IOException;

	/**
	 * Le modèle racine de la section TEMPLATE, sous lequel sont ajoutés dans l'ordre les modèles de la ligne de
	 * defAssertion.csv du service et du type. Tire l'identifiant et la date de création de l'assertion.
	 */
	protected Document mergeTemplates(String service, ITlsiConstante.ASSERTION_TYPE type) throws ExceptionMelmevan, IOException {
		DefAssertion def = manager.getDefAssertion(service, type);
		if (def == null) {
			throw new FileException("defAssertion.csv : aucune assertion " + type.name() + " pour le service " + service, null, TypeFile.CVS);
		}
		File folder = new File(manager.getFolderTemplate());
		Document doc = ParseUtil.buildDocument(ParseUtil.createDocumentFactory(true, false),
				new File(folder, manager.getAssertionIni().getSectionTemplate().getAssertion()));
		for (String template : def.getTemplates()) {
			Document part = ParseUtil.buildDocument(ParseUtil.createDocumentFactory(true, false), new File(folder, template));
			doc.getDocumentElement().appendChild(doc.importNode(part.getDocumentElement(), true));
		}
		extractRoot = new ExtractAssertion(manager.getFolderIni());
		return doc;
	}

	/**
	 * SignedInfo du modèle, sa référence pointant sur l'assertion, et le certificat de ki écrit dans KeyInfo.
	 * 
	 * @return la forme canonique de SignedInfo, avec les algorithmes et le condensé du modèle
	 */
	protected ByteArray computeDefaultSign(Document doc, KeyInfo ki) throws GeneralSecurityException, TransformException, IOException {
		Element assertion = doc.getDocumentElement();
		Element signature = NodeUtil.findChildNode(assertion, "Signature");
		Element signedInfo = NodeUtil.findChildNode(signature, "SignedInfo");
		NodeUtil.findChildNode(signedInfo, "Reference").setAttribute("URI", "#" + NodeUtil.findNodeAttribute(assertion, "ID").getNodeValue());
		for (Object o : ki.getContent()) {
			if (o instanceof X509Data) {
				for (Object c : ((X509Data) o).getContent()) {
					if (c instanceof X509Certificate) {
						Element x509 = NodeUtil.findChildNode(NodeUtil.findChildNode(NodeUtil.findChildNode(signature, "KeyInfo"), "X509Data"), "X509Certificate");
						x509.setTextContent(Base64.getEncoder().encodeToString(((X509Certificate) c).getEncoded()));
					}
				}
			}
		}
		return canonize(signedInfo, NodeUtil.findChildNode(signedInfo, "CanonicalizationMethod").getAttribute("Algorithm"));
	}

	/**
	 * @return la forme canonique de l'assertion sans sa Signature (transformation enveloped-signature), à condenser
	 */
	protected ByteArray validate(Document doc) throws GeneralSecurityException, TransformException, IOException {
		Element assertion = (Element) doc.getDocumentElement().cloneNode(true);
		Element signature = NodeUtil.findChildNode(assertion, "Signature");
		Element signedInfo = NodeUtil.findChildNode(signature, "SignedInfo");
		String algorithm = CanonicalizationMethod.EXCLUSIVE;
		for (Element t : NodeUtil.findChildNodeList(NodeUtil.findChildNode(NodeUtil.findChildNode(signedInfo, "Reference"), "Transforms"), "Transform")) {
			if (t.getAttribute("Algorithm").contains("c14n")) {
				algorithm = t.getAttribute("Algorithm");
			}
		}
		assertion.removeChild(signature);
		return canonize(assertion, algorithm);
	}

	/**
	 * Écrit dans SignedInfo le condensé de l'assertion et les algorithmes de la section choisie.
	 */
	protected void replaceDocSignedInfo(ByteArray digestBase64, Document doc) {
		Element signedInfo = NodeUtil.findChildNode(NodeUtil.findChildNode(doc.getDocumentElement(), "Signature"), "SignedInfo");
		Element reference = NodeUtil.findChildNode(signedInfo, "Reference");
		NodeUtil.findChildNode(signedInfo, "SignatureMethod").setAttribute("Algorithm", secSign.getSignatureMethod());
		NodeUtil.findChildNode(reference, "DigestMethod").setAttribute("Algorithm", secSign.getDigestMethod());
		NodeUtil.findChildNode(reference, "DigestValue").setTextContent(digestBase64.convertToString());
	}

	/**
	 * @return la date de création de l'assertion, aaaaMMjjHHmmss
	 */
	public String getDateCreation() {
		return extractRoot.getDateCreationHMS();
	}

	private static ByteArray canonize(Element element, String algorithm) throws GeneralSecurityException, TransformException, IOException {
		CanonicalizationMethod cm = XMLSignatureFactory.getInstance("DOM").newCanonicalizationMethod(algorithm, (C14NMethodParameterSpec) null);
		ByteArray xml = PrintUtil.transformerIdentite(element);
		OctetStreamData data = (OctetStreamData) cm.transform(new OctetStreamData(new ByteArrayInputStream(xml.getBytes())), null);
		return new ByteArray(data.getOctetStream().readAllBytes());
	}
}
