/*
 * Tests the assertion factories against the token that CpsToken.init prepares once for the class.
 * createPS asks AssertionPSFactory for a PS assertion and splits its single output line at '|'.
 * The tests check a signed assertion and a cancel request, errors for a wrong PIN and an unknown
 * card resource, and the certificate check against a valid and a revoked CRL. They also check a
 * Vitale assertion whose issuer is the card holder filled in by createCertificat.
 */
package melmevan.lecteur.assertion.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import melmevan.lecteur.assertion.core.AssertionIniManager;
import melmevan.lecteur.assertion.core.SectionAssertion;
import melmevan.lecteur.assertion.constante.IAssertionConstante;
import melmevan.tlsi.assertion.AssertionDocument;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.assertion.ExtractVitale;
import melmevan.tlsi.crypto.exception.CryptoException;
import melmevan.tlsi.pkcs11.CpsToken;
import melmevan.tlsi.pkcs11.Pkcs11Manager;
import melmevan.tlsi.security.exception.CertificatCheckException;
import melmevan.util.AssertionUtil;
import melmevan.util.ByteArray;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The assertion factories on the token: a signed PS assertion, the PIN and card errors, the CRL check, the Vitale
 * assertion.
 */
public class AssertionPSFactoryTest {

	@BeforeClass
	public static void token() throws Exception {
		CpsToken.init();
	}

	static ExtractCPS cps(String service) throws Exception {
		// The request's billing number, 076543214, must appear in the signed assertion. The
		// context comes from registering the given service with LecteurAssertionManager.
		return new ExtractCPS("0", "31", "076543214", "01").setContexteAssertion(LecteurAssertionManager.getInstance().registerVersionClient(service));
	}

	static ByteArray[] createPS(String action, String pin) throws Exception {
		ArrayList<ByteArray> out = new ArrayList<ByteArray>();
		new AssertionPSFactory().createAssertion(action, "INS", cps("INS"), "CPS1", pin, out);
		assertEquals(1, out.size());
		// In the split result, field 2 holds the subject identifier and field 3 the creation time,
		// which the parsed document repeats.
		return out.get(0).split((byte) '|');
	}

	@Test
	public void signedAssertionOfTheCard() throws Exception {
		ByteArray[] ret = createPS("U", "1234");
		assertEquals("8810001234567", ret[2].convertToString());
		// CpsToken.verify checks the signature against the token before the text is searched.
		Document doc = CpsToken.verify(AssertionUtil.extractAssertionData(ret));
		String xml = doc.getDocumentElement().getTextContent();
		// billing number of the request, activity sector and speciality of its situation on the card
		assertTrue(xml, xml.contains("076543214") && xml.contains("SA08") && xml.contains("SM54"));
		AssertionDocument read = new AssertionDocument();
		read.parse(AssertionUtil.extractAssertionData(ret));
		assertEquals("8810001234567", read.getExtract().getSubjectNameID());
		assertTrue(read.isValid());
		assertEquals(ret[3].convertToString(), read.getExtract().getDateCreationHMS());
		// cancel: the card is reached, no assertion
		ret = createPS("C", "1234");
		// A cancel still returns five fields with the subject identifier, but fields 3 and 4 are
		// empty, so no assertion data comes back.
		assertEquals(5, ret.length);
		assertEquals("8810001234567", ret[2].convertToString());
		assertEquals(0, ret[3].length() + ret[4].length());
	}

	@Test
	public void wrongPinOrNoCard() throws Exception {
		// no session left logged in by the other tests: the token would take any PIN
		Pkcs11Manager.getInstance().closeAll();
		try {
			createPS("F", "0000");
			fail();
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Code pin erroné"));
		}
		try {
			// CPS2 is not a resource the token knows, so the certificate request fails before any
			// PIN is used.
			new AssertionPSFactory().createCertificat(new ExtractCPS(), "CPS2", "1234");
			fail();
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("nom de ressource inconnu"));
		}
	}

	@Test
	public void certificateCheckedAgainstTheCrl() throws Exception {
		SectionAssertion sec = AssertionIniManager.getInstance().getAssertionIni().getSectionAssertion(IAssertionConstante.SIGNED_DATA.CPS);
		// checkCertificat is a private field, so it is switched on through reflection. The finally
		// block switches it off and deletes the CRL, so the other tests run without the check.
		Field check = SectionAssertion.class.getDeclaredField("checkCertificat");
		check.setAccessible(true);
		// The CRL file is placed in the certificate folder's crl directory, under the name these
		// tests use for the authority.
		File crl = new File(AssertionIniManager.getInstance().getFolderCertificats(), "crl/AC TEST CPS.crl");
		crl.getParentFile().mkdirs();
		check.set(sec, true);
		try {
			Files.copy(new File(CpsToken.WORK, "crl/valide.crl").toPath(), crl.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// With the valid CRL the certificate passes. After copying in the revoked CRL, the
			// second call must throw, naming serial number 1000; reaching fail() means the revoked
			// certificate was accepted.
			new AssertionPSFactory().createCertificat(new ExtractCPS(), "CPS1", "1234");
			Files.copy(new File(CpsToken.WORK, "crl/revoque.crl").toPath(), crl.toPath(), StandardCopyOption.REPLACE_EXISTING);
			new AssertionPSFactory().createCertificat(new ExtractCPS(), "CPS1", "1234");
			fail();
		} catch (CertificatCheckException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Numéro de série:1000"));
		} finally {
			check.set(sec, false);
			crl.delete();
		}
	}

	@Test
	public void vitaleAssertionIssuedByTheCardHolder() throws Exception {
		ExtractCPS cps = new ExtractCPS();
		// createCertificat fills cps with the card holder's data. ExtractVitale then takes it, and
		// the holder appears as the assertion's Issuer.
		new AssertionPSFactory().createCertificat(cps, "CPS1", "1234");
		ExtractVitale vitale = new ExtractVitale(cps);
		vitale.setNumSerie("123456789012345");
		vitale.setNirAssu("1800675123456");
		vitale.setDateNai("19800615");
		vitale.setRang("1");
		ArrayList<ByteArray> out = new ArrayList<ByteArray>();
		new AssertionVitaleFactory().createAssertion("U", "ADR", vitale, false, out);
		ByteArray[] ret = out.get(0).split((byte) '|');
		// Field 1 of the Vitale reply is "2".
		assertEquals("2", ret[1].convertToString());
		String xml = AssertionUtil.extractAssertionData(ret).convertToString();
		assertTrue(xml, xml.contains("<saml2:Issuer>8810001234567</saml2:Issuer>") && xml.contains(">123456789012345</saml2:NameID>"));
		// the insured is the beneficiary: birth date and rank stay
		assertTrue(xml, xml.contains(">1800675123456<") && xml.contains(">1980-06-15<"));
	}
}
