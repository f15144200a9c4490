/*
 * Builds a root, an intermediate and a leaf, plus a foreign root with its own leaf, once for the
 * class. The tests check CheckCertificat against them: path validation with and without CRLs, the
 * error kind each failure maps to, checks on a set of CAs, and DN helpers. The error helper runs a
 * check and turns a CertificatCheckException code into its enum constant, so each failure case
 * fits in one assertion.
 */
package melmevan.tlsi.security;

import static melmevan.tlsi.security.TestPki.days;
import static org.junit.Assert.*;

import melmevan.tlsi.security.constante.ICertStoreErrorConstante._CERTIFICAT_CHECK_ERROR;
import melmevan.tlsi.security.exception.CertificatCheckException;

import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class CheckCertificatTest {

	/**
	 * Shared by all tests and set once in pki; each certificate has its own serial, so a CRL can
	 * revoke exactly one of them.
	 */
	static TestPki root, inter, leaf, other;
	static Set<java.security.cert.X509Certificate> cas;

	interface Check {
		void run() throws Exception;
	}

	/**
	 * Returns null when the check passes; otherwise the low 16 bits of the code index
	 * _CERTIFICAT_CHECK_ERROR.values(), so a code whose low bits are 3 gives values()[3].
	 */
	static _CERTIFICAT_CHECK_ERROR error(Check c) throws Exception {
		try {
			c.run();
		} catch (CertificatCheckException e) {
			return _CERTIFICAT_CHECK_ERROR.values()[e.getCode() & 0xFFFF];
		}
		return null;
	}

	@BeforeClass
	public static void pki() throws Exception {
		root = TestPki.issue("CN=Racine Test,O=Test,C=FR", null, days(-10), days(300), 1, true, false);
		inter = TestPki.issue("CN=Classe 1,OU=Test,O=Test,C=FR", root, days(-10), days(200), 2, true, false);
		leaf = TestPki.issue("CN=srv1.example.org,O=Test,C=FR", inter, days(-1), days(100), 3, false, false);
		TestPki stranger = TestPki.issue("CN=Autre,O=Ailleurs,C=FR", null, days(-10), days(300), 4, true, false);
		other = TestPki.issue("CN=srv2,O=Ailleurs,C=FR", stranger, days(-1), days(100), 5, false, false);
		// The trust set holds root and intermediate but not the foreign root, so other's leaf has
		// no path to it.
		cas = new HashSet<>(Arrays.asList(root.cert, inter.cert));
	}

	/** Job: a certificate checked against its CAs and a CRL; revoked, unknown issuer, expired each have their error. */
	@Test
	public void certificateAgainstCrlAndCAs() throws Exception {
		assertTrue(CheckCertificat.isSelfSigned(root.cert));
		assertFalse(CheckCertificat.isSelfSigned(leaf.cert));
		// checkCAs is expected to return the self-signed roots of the array, here root alone.
		assertEquals(root.cert, CheckCertificat.checkCAs(new java.security.cert.X509Certificate[] { root.cert, inter.cert })
				.iterator().next());
		// A CRL of the intermediate that revokes nothing; the resulting path holds just the leaf,
		// the trusted CAs not being counted in it.
		X509CRL crl = inter.crl(days(-1), days(6));
		assertEquals(1, CheckCertificat.checkCertificate(leaf.cert, crl, cas).getCertPath().getCertificates().size());
		// Same validity window, but revoking serial 3, the leaf's.
		X509CRL revoking = inter.crl(days(-1), days(6), 3);
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_REVOQUE, error(() -> CheckCertificat.checkCertificate(leaf.cert, revoking, cas)));
		// other chains to a root outside cas, and this is expected as CERTIFICAT_PARAM.
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM, error(() -> CheckCertificat.checkCertificate(other.cert, crl, cas)));
		// days(-20) to days(-2) has ended, and days(2) to days(20) has not begun; checkDate maps
		// these to expired and inactive.
		TestPki expired = TestPki.issue("CN=Vieux,O=Test,C=FR", inter, days(-20), days(-2), 6, false, false);
		TestPki future = TestPki.issue("CN=Futur,O=Test,C=FR", inter, days(2), days(20), 7, false, false);
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_EXPIRE, error(() -> CheckCertificat.checkDate(expired.cert)));
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_INACTIF, error(() -> CheckCertificat.checkDate(future.cert)));
		// One expired member makes the whole CA set fail with the expired kind.
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_EXPIRE,
				error(() -> CheckCertificat.checkCAs(new java.security.cert.X509Certificate[] { root.cert, expired.cert })));
		// Inside checkCertificate, the expired leaf is expected as CERTIFICAT_PARAM, not
		// CERTIFICAT_EXPIRE.
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_PARAM, error(() -> CheckCertificat.checkCertificate(expired.cert, crl, cas)));
	}

	/** Two intermediates of one root: each one's certificates pass against the whole set of CAs. */
	@Test
	public void twoIntermediatesOfOneRoot() throws Exception {
		TestPki inter2 = TestPki.issue("CN=Classe 2,OU=Test,O=Test,C=FR", root, days(-10), days(200), 8, true, false);
		TestPki leaf2 = TestPki.issue("CN=srv3,O=Test,C=FR", inter2, days(-1), days(100), 9, false, false);
		java.security.cert.X509Certificate[] all = { root.cert, inter.cert, inter2.cert };
		// Three CAs with one root between them give a set of roots of size one.
		assertEquals(1, CheckCertificat.checkCAs(all).size());
		// With a null CRL, only the path against the full set is checked; both leaves are expected
		// to pass without exception.
		CheckCertificat.checkCertificate(leaf.cert, null, new HashSet<>(Arrays.asList(all)));
		CheckCertificat.checkCertificate(leaf2.cert, null, new HashSet<>(Arrays.asList(all)));
	}

	/** The error raised inside the path check keeps its kind: the CA itself has an empty path (was "invalid"). */
	@Test
	public void emptyPathIsNotInvalid() throws Exception {
		// The root checked against a set holding only itself should raise CERTIFICAT_AUTORITE.
		assertEquals(_CERTIFICAT_CHECK_ERROR.CERTIFICAT_AUTORITE,
				error(() -> CheckCertificat.checkCertificate(root.cert, null, new HashSet<>(Arrays.asList(root.cert)))));
	}

	/** Job: DN helpers. */
	@Test
	public void dnHelpers() throws Exception {
		assertEquals("srv1.example.org", CheckCertificat.buildCn("srv1", "example.org"));
		// A value holding @ is returned as it is, and one already ending with the domain is not
		// suffixed a second time.
		assertEquals("a@b.fr", CheckCertificat.buildCn("a@b.fr", "example.org"));
		assertEquals("srv1.example.org", CheckCertificat.buildCn("srv1.example.org", "example.org"));
		assertEquals("srv1.example.org", CheckCertificat.extractAlias(leaf.cert));
		assertEquals("Classe 1", CheckCertificat.extractIssuerAlias(leaf.cert));
		assertEquals("Test", CheckCertificat.extractSubjectAttribute(leaf.cert, "OU", "O"));
		assertEquals("Test.FR", CheckCertificat.searchIssuerDomain(leaf.cert, "x.fr", "Test.FR"));
		// Given a root DN and a subject DN, the one naming the intermediate's subject is expected
		// back.
		assertEquals("CN=Classe 1,C=FR", CheckCertificat.searchSubjectDn(inter.cert, "CN=Racine Test,C=FR", "CN=Classe 1,C=FR"));
		assertEquals(inter.cert, CheckCertificat.searchIssuerCertificate(leaf.cert, new java.security.cert.X509Certificate[] { root.cert, inter.cert }));
		// old ended yesterday, while cur and newer are both current; newer has the later
		// thisUpdate and is the one expected.
		X509CRL old = inter.crl(days(-9), days(-1)), cur = inter.crl(days(-2), days(5)), newer = inter.crl(days(-1), days(5));
		assertEquals(newer, CheckCertificat.getLastValid(new java.util.Date(), old, cur, newer));
	}
}
