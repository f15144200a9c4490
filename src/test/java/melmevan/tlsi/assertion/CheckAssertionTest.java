/*
 * Builds a test PKI once per class, an authority and a certificate it issues, then feeds
 * CheckAssertion a RETASSERT frame that embeds that certificate and compares the output lines.
 * Each test prepares its own certificates folder, found through the checkcert.folder system
 * property, with or without the authority and a revocation list, and picks the checks to run
 * through a bit mask. With mask 0 the valid case reports all four checks as OK.
 */
package melmevan.tlsi.assertion;

import static melmevan.tlsi.security.TestPki.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import melmevan.filemanager.log.LogManager;
import melmevan.tlsi.security.TestPki;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CHECKCERT : l'assertion d'une trame RETASSERT et le certificat qui la signe, contre les
 * autorités et la liste de révocation du dossier des certificats.
 */
public class CheckAssertionTest {
	/**
	 * Shared by every test: ca is issued with a null issuer, and ps is issued by ca.
	 */
	static TestPki ca, ps;

	@ClassRule
	public static TemporaryFolder logs = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void pki() throws Exception {
		// Log output goes to a class-wide temporary folder, set before any check runs.
		LogManager.setLogFolder(logs.getRoot().getPath());
		// The authority is valid from ten days ago to 300 days ahead and the certificate from five
		// days ago to 100 days ahead, so both are current when the tests run.
		ca = TestPki.issue("CN=AC TEST CPS,O=Test,C=FR", null, days(-10), days(300), 1, true, false);
		ps = TestPki.issue("CN=8810001234567,O=Test,C=FR", ca, days(-5), days(100), 5, false, false);
	}

	/** Dossier des certificats : l'autorité (si ca) et sa liste de révocation (si crl). */
	File folder(boolean ca, byte[] crl) throws Exception {
		File d = tmp.newFolder("certificats");
		if (ca)
			Files.write(new File(d, "ac.crt").toPath(), CheckAssertionTest.ca.cert.getEncoded());
		if (crl != null) {
			new File(d, "crl").mkdir();
			// The list file sits under crl/ and is named after the authority's CN.
			Files.write(new File(d, "crl/AC TEST CPS.crl").toPath(), crl);
		}
		// The system property is global, so any test that reaches the certificate checks calls
		// folder first to point it at its own folder.
		System.setProperty("checkcert.folder", d.getPath());
		return d;
	}

	/**
	 * Builds a SAML assertion with IssueInstant truncated to whole seconds and ps's certificate in
	 * KeyInfo, then appends it Base64-encoded after the RETASSERT header.
	 */
	static ByteArray retassert(Instant issue) throws Exception {
		String xml = "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\""
				+ " ID=\"_1\" IssueInstant=\"" + issue.truncatedTo(ChronoUnit.SECONDS) + "\"><saml:Subject><saml:NameID>8810001234567</saml:NameID>"
				+ "</saml:Subject><ds:Signature><ds:KeyInfo><ds:X509Data><ds:X509Certificate>"
				+ Base64.getEncoder().encodeToString(ps.cert.getEncoded()) + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo>"
				+ "</ds:Signature></saml:Assertion>";
		return new ByteArray("RETASSERT|1|8810001234567|20250101120000|").append(new ByteArray(xml).encodeBase64());
	}

	/**
	 * The same IDPS frame is always appended after the given frames, and the output frames come
	 * back as strings in order.
	 */
	static List<String> run(int mask, ByteArray... retours) {
		CheckAssertion check = new CheckAssertion();
		check.setMask(mask);
		for (ByteArray bt : retours)
			check.addRetour(bt);
		check.addRetour(new ByteArray("IDPS|00|8|810001234567"));
		ArrayList<ByteArray> out = new ArrayList<ByteArray>();
		check.run(out, true);
		List<String> l = new ArrayList<String>();
		for (ByteArray bt : out)
			l.add(bt.convertToString());
		return l;
	}

	@Test
	public void validAssertionPassesEveryCheck() throws Exception {
		// The list is valid from yesterday to six days ahead and revokes nothing, so all four
		// checks pass.
		folder(true, ca.crl(days(-1), days(6)).getEncoded());
		assertEquals(List.of("CHECKCERT|ASSERTION|OK|8810001234567", "CHECKCERT|DATE|OK|8810001234567",
				"CHECKCERT|CHAINE|OK|8810001234567", "CHECKCERT|CRL|OK|8810001234567"), run(0, retassert(Instant.now())));
	}

	@Test
	public void revokedCertificateAndOldAssertionAreErrors() throws Exception {
		folder(true, ca.crl(days(-1), days(6), 5).getEncoded());
		// An assertion issued an hour ago gives a single line, the obsolete-assertion error, even
		// though CHECK_CRL is set and this list revokes the certificate.
		List<String> r = run(CheckAssertion.CHECK_ASSERTION | CheckAssertion.CHECK_CRL, retassert(Instant.now().minusSeconds(3600)));
		assertEquals(1, r.size());
		assertTrue(r.get(0), r.get(0).startsWith("ERROR|") && r.get(0).contains("Assertion PS Obsolete"));
		// With a fresh assertion and CHECK_CRL alone, the revocation is the error reported.
		r = run(CheckAssertion.CHECK_CRL, retassert(Instant.now()));
		assertTrue(r.toString(), r.size() == 1 && r.get(0).startsWith("ERROR|") && r.get(0).contains("révoqué"));
	}

	/** A list of the authority's name that its key did not sign hides no revocation: it is an error. */
	@Test
	public void crlSignedByAnotherKeyIsAnError() throws Exception {
		// Same subject as ca but issued separately, so its list is not signed by ca's key.
		TestPki other = TestPki.issue("CN=AC TEST CPS,O=Test,C=FR", null, days(-10), days(300), 1, true, false);
		folder(true, other.crl(days(-1), days(6)).getEncoded());
		List<String> r = run(CheckAssertion.CHECK_CRL, retassert(Instant.now()));
		assertTrue(r.toString(), r.size() == 1 && r.get(0).startsWith("ERROR|") && r.get(0).contains("Liste de révocation invalide"));
	}

	@Test
	public void missingAuthorityIsAnErrorMissingCrlAWarning() throws Exception {
		// With neither authority nor list, the chain check is an error and the missing list only a
		// warning, in that order.
		folder(false, null);
		List<String> r = run(CheckAssertion.CHECK_CHAINE | CheckAssertion.CHECK_CRL, retassert(Instant.now()));
		assertEquals(2, r.size());
		assertTrue(r.get(0), r.get(0).startsWith("ERROR|") && r.get(0).contains("chaîne"));
		assertTrue(r.get(1), r.get(1).startsWith("WARNING|"));
	}

	@Test
	public void noAssertionToCheck() {
		// With no RETASSERT frame, only the IDPS frame is added and a single ERROR line comes out.
		List<String> r = run(0);
		assertTrue(r.toString(), r.size() == 1 && r.get(0).startsWith("ERROR|"));
	}
}
