/*
 * Builds the card-holder assertion as XML and signs it with the card's key, in three calls made in
 * order: genAssertionNonSignee, genSignedInfo, addSignature. genAssertionNonSignee fills a merged
 * template with request and card data and keeps the resulting DOM in replacedoc, which the other
 * two calls then read and modify. genSignedInfo digests the document through the card session, or
 * with a JDK digest when the card lacks the mechanism, and returns the canonical SignedInfo for
 * the card to sign. addSignature writes the returned signature value into the same DOM and
 * serializes it.
 */
package melmevan.lecteur.assertion.create;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.lecteur.assertion.core.SectionAssertion;
import melmevan.lecteur.assertion.core.SectionSign;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.constante.ITLSIErrorConstante;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.crypto.exception.CryptoException;
import melmevan.tlsi.parse.ElementReplacer;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.tlsi.pkcs11.CryptoErrorUtil;
import melmevan.tlsi.pkcs11.SessionPkcs11;
import melmevan.tlsi.print.PrintUtil;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AssertionPSReplacer extends AbstractAssertionReplacer {

	 String typeCPS = "CPS";
	 ExtractCPS extractcps;
	 
	 public AssertionPSReplacer(ExtractCPS extractCPS) {

		 // The inherited manager field is set from the configuration singleton.
		 manager = AssertionIniManager.getInstance();
		 
		 extractcps = extractCPS;
	 }

		/**
		 *creation du squelette d'assertion standard
		 *
		 * @param service 
		 * @param type 
		 * @return l'assertion non signée avec les données standard
		 * @throws ExceptionMelmevan 
		 * @throws IOException 
		 */
		@Override
		public ByteArray genAssertionNonSignee(String service, ITlsiConstante.ASSERTION_TYPE type) throws ExceptionMelmevan, IOException {
			Document docAssertion = mergeTemplates(service, type);

			// Request-level values are substituted into the merged template first, then the values
			// read from the card and its certificate.
			extractRoot.replaceElements(docAssertion, docAssertion.getDocumentElement(), null);

			extractcps.replaceElements(docAssertion, docAssertion.getDocumentElement(), null);
			
			ByteArray btAssertion;

			btAssertion = PrintUtil.transformerIdentite(docAssertion);

			if (Console.DEBUG) {
				Console.printAssertion(btAssertion.convertToString());
			}
			
			// Kept so that genSignedInfo and addSignature work on this same DOM; calling either
			// before this method leaves them without a document.
			replacedoc = docAssertion;

			return btAssertion;
		}
		
		/**
		 * generation du SignedInfo.
		 *
		 * @param btunsigned  DOM en BA
		 * @param sessionCPS session carte
		 * @param secCPS section assertion
		 * @return ByteArray SignedInfo canonisé
		 * 
		 * @throws CryptoException 
		 */
		public ByteArray genSignedInfo(ByteArray btunsigned, SessionPkcs11 sessionCPS, SectionAssertion secCPS) throws CryptoException {

			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

			KeyInfoFactory kif = fac.getKeyInfoFactory();
			
			// The KeyInfo carries only the card certificate taken from the ExtractCPS, so
			// parseCertificatX509 must already have run on it.
			X509Data xd = kif.newX509Data(Collections
					.singletonList(extractcps.getCertX509()));

			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));
			ByteArray btsignedInfo = null;
			ByteArray btdigest64 = null;
			
			// This first digest is discarded, since the second block replaces it, but digestData
			// also sets secSign, which the algorithm attributes below depend on.
			try {

				// calcul du digest
				btdigest64 = digestData(btunsigned, sessionCPS,secCPS);
				
				// -- SignedInfo
				btsignedInfo = computeDefaultSign(replacedoc, ki);

			} catch (Exception e) {

				e.printStackTrace();
				CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_SIGN,
						"Generation de l'element SignedInfo", e);

				return null;
			}

			try {

				// validation
				ByteArray btToDigest = validate(replacedoc);

				// calcul du digest
				btdigest64 = digestData(btToDigest, sessionCPS, secCPS);

			} catch (Exception e) {

				e.printStackTrace();
				CryptoErrorUtil.genCryptoException(ITLSIErrorConstante._CRYPTO_ERROR.ECHEC_SIGN,
						"Generation de l'element digest", e);

			}
			
			replaceDocSignedInfo(btdigest64, replacedoc);
			
			

			// Remplacement
			List<ElementReplacer> lstAttr = new LinkedList<>();
			// The Algorithm attributes come from the sign section that digestData selected, so
			// SignedInfo names the algorithms actually used.
			lstAttr.add(new ElementReplacer("SignatureMethod", "Algorithm",
					secSign.getSignatureMethod(),true));
			lstAttr.add(new ElementReplacer("DigestMethod", "Algorithm",
					secSign.getDigestMethod(),true));


			List<ElementReplacer> lstNode = new LinkedList<>();
			lstNode.add(new ElementReplacer("DigestValue", btdigest64
					.convertToString(),false));


			ByteArray btReplace = new ByteArray(ElementReplacer
					.replaceCanonize(btsignedInfo.convertToString(), lstAttr,
							lstNode).getBytes());

			return btReplace;

		}
		/**
		 * calcul de l'empreinte digest.
		 * @param btunsigned  ByteArray
		 * @param sessionCPS session carte 
		 * @param secCPS section assertion
		 * @return le digest au format BASE64
		 * @throws CryptoException 
		 */
		public ByteArray digestData(ByteArray btunsigned, SessionPkcs11 sessionCPS, SectionAssertion secCPS) throws CryptoException {
			
			ByteArray btDigest = null;
			// Sections are tried in configuration order; the first whose signature mechanism the
			// session accepts becomes secSign, even if no digest is obtained with it.
			for (SectionSign sec : secCPS.getSectionSign()) {
				if (sessionCPS.selectSignatureMechanism(sec.getSignatureID())) {
					secSign = sec;
					if (sessionCPS.selectDigestMechanism(sec.getDigestID())) {
						btDigest = sessionCPS.digest(btunsigned);
					} else {
						// Fallback when the card cannot digest: the configured digest ID is used
						// as a JDK algorithm name, and an unknown name leaves btDigest null so the
						// loop goes on to the next section.
						try {
							MessageDigest md = MessageDigest.getInstance(sec
									.getDigestID());
							btDigest = new ByteArray(md.digest(btunsigned
									.getBytes()));
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
					// Stops at the first section that produced a digest, so later sections are
					// never consulted.
					if (btDigest != null) {
						break;
					}
				}
			}
			if (secSign == null) {
				CryptoErrorUtil.genCryptoException(
						ITLSIErrorConstante._CRYPTO_ERROR.SIGN_AUCUN_ALGO, "", null);
				return null;
			}
			if (btDigest == null) {
				CryptoErrorUtil.genCryptoException(
						ITLSIErrorConstante._CRYPTO_ERROR.DIGEST_ALGO_INCONNU,
						secSign.getDigestID(), null);
				return null;
			}

			// Returned as Base64 because the value is inserted as text into the DigestValue
			// element.
			ByteArray btdigest64 = btDigest.encodeBase64();

			return btdigest64;
		}
		
		/**
		 * mis à jour de l'assertion avec la signature.
		 * 
		 * @param btsignature 
		 * @return assertion signée au format BA
		 */
	public  ByteArray addSignature(ByteArray btsignature) {

		Document xmldoc = replacedoc;
		// ajout de la signature dans  SignatureValue
		Node signNode = NodeUtil.findChildNode(xmldoc
				.getDocumentElement(), "Signature");

		Node signatureValueNode = NodeUtil.findChildNode(signNode,
				"SignatureValue");

		// The template must already have a text child under SignatureValue; its value is
		// overwritten with the signature text.
		signatureValueNode.getFirstChild().setNodeValue(btsignature.convertToString());

		NodeUtil.findChildNode(signNode, "KeyInfo");

		ByteArray btdoc = null;

		try {
			// A serialization failure is only printed, and the method then returns null instead of
			// a document.
			ByteArray btident = PrintUtil.transformerIdentite(replacedoc);

			// Carriage-return character references emitted by the serializer are stripped from the
			// output.
			btdoc = new ByteArray(btident.convertToString().replaceAll("&#13;",
					"" ));

		} catch (TransformerFactoryConfigurationError e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return btdoc;

	}
}
