/*
 * Serves two CRLs of one test CA: one from an in-memory LDAP entry revoking serial 7, and one from
 * the JDK HTTP server revoking serial 8, both on loopback ports chosen at start. The tests drive
 * CheckCRL through main with an LDAP URL, and through check on certificates whose distribution
 * points name these URLs. They then read the files written under crl in a temporary folder to see
 * which CRL was stored. Servers and CRLs are shared by the class, and each test gets a fresh
 * folder.
 */
package melmevan.tlsi.security.cert;

import static melmevan.tlsi.security.TestPki.days;
import static org.junit.Assert.*;

import melmevan.filemanager.log.LogManager;
import melmevan.tlsi.security.TestPki;
import melmevan.tlsi.security.exception.CertificatCheckException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Entry;

/**
 * CRLs served by a loopback LDAP directory (UnboundID in memory) and the JDK HTTP server.
 */
public class CheckCRLTest {
	/**
	 * DN of the entry holding the CRL, also the path part of ldapUrl.
	 */
	static final String DN = "cn=test classe-1,ou=test professionnel,o=test,c=fr";
	static InMemoryDirectoryServer ldap;
	static HttpServer http;
	static TestPki ca;
	static X509CRL ldapCrl, httpCrl;
	static String ldapUrl, httpUrl;

	@ClassRule
	public static TemporaryFolder logs = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void servers() throws Exception {
		LogManager.setLogFolder(logs.getRoot().getPath());
		ca = TestPki.issue("CN=CA Test,O=Test,C=FR", null, days(-10), days(300), 1, true, false);
		ldapCrl = ca.crl(days(-1), days(6), 7);
		httpCrl = ca.crl(days(-1), days(6), 8);
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test,c=fr");
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		ldap.add(new Entry("o=test,c=fr", new com.unboundid.ldap.sdk.Attribute("objectClass", "organization")));
		ldap.add(new Entry("ou=test professionnel,o=test,c=fr", new com.unboundid.ldap.sdk.Attribute("objectClass", "organizationalUnit")));
		Entry e = new Entry(DN, new com.unboundid.ldap.sdk.Attribute("objectClass", "cRLDistributionPoint"));
		e.addAttribute("certificateRevocationList;binary", ldapCrl.getEncoded());
		ldap.add(e);
		ldap.startListening();
		// The query part names the attribute that holds the CRL.
		ldapUrl = "ldap://127.0.0.1:" + ldap.getListenPort() + "/" + DN + "?certificateRevocationList;binary";
		// Port 0 lets the system pick a free port, which is read back for httpUrl; a backlog of 0
		// means the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] b = httpCrl.getEncoded();
		// Each request to /ca.crl answers 200 with the DER bytes of the CRL and their exact
		// length.
		http.createContext("/ca.crl", ex -> {
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		httpUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/ca.crl";
	}

	@AfterClass
	public static void stop() {
		ldap.shutDown(true);
		http.stop(0);
	}

	static X509CRL read(File f) throws Exception {
		try (InputStream in = new FileInputStream(f)) {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
	}

	/** Job: CheckCRL.main [ldapUrl] downloads the CRL into the folder of the checkcrl.folder setting. */
	@Test
	public void mainDownloadsFromLdap() throws Exception {
		System.setProperty("checkcrl.folder", tmp.getRoot().getPath());
		try {
			CheckCRL.main(new String[] { ldapUrl });
		} finally {
			System.clearProperty("checkcrl.folder");
		}
		// The CRL is expected at crl/test.crl under the folder named by the property.
		assertEquals(ldapCrl, read(new File(tmp.getRoot(), "crl/test.crl")));
	}

	/** Job: check fetches an outdated CRL again (http, ldap), keeps the old one, then uses the current local one. */
	@Test
	public void checkFetchesAndReportsRevoked() throws Exception {
		CheckCRL check = new CheckCRL(tmp.getRoot());
		// The local CRL file is named after the issuer CN, CA Test.
		File local = new File(tmp.getRoot(), "crl/CA Test.crl");
		// An outdated local CRL whose next update was two days ago, so check must fetch a newer
		// one.
		Files.write(local.toPath(), ca.crl(days(-9), days(-2), 8).getEncoded());
		// Two distribution points: the https one on port 1 is expected to fail, so the second,
		// httpUrl, supplies the CRL.
		TestPki revoked = TestPki.issue("CN=srv8,O=Test,C=FR", ca, days(-1), days(50), 8, false, false, "https://127.0.0.1:1/x.crl", httpUrl);
		try {
			check.check(revoked.cert);
			fail();
		} catch (CertificatCheckException e) {
			// Serial 8 is revoked by the HTTP CRL, and the message gives the serial and revocation
			// date.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Certificat révoqué : Numéro de série:8 Date de révocation:"));
		}
		assertEquals(httpCrl, read(local));
		// The outdated CRL is kept beside the new one, with .old appended to its name.
		assertTrue(new File(local.getPath() + ".old").exists());
		// the current local CRL (revoking 8 only) is used: the directory's CRL, that revokes 7, is not fetched
		TestPki seven = TestPki.issue("CN=srv7,O=Test,C=FR", ca, days(-1), days(50), 7, false, false, ldapUrl);
		check.check(seven.cert);
		// Once the local file is removed, the next check fetches from the LDAP URL, so serial 7 is
		// now reported.
		assertTrue(local.delete());
		try {
			check.check(seven.cert);
			fail();
		} catch (CertificatCheckException e) {
			assertTrue(e.getMessage().contains("Numéro de série:7"));
		}
		assertEquals(ldapCrl, read(local));
		// a corrupt local CRL is fetched again
		Files.write(local.toPath(), new byte[] { 0x30, 0x03, 0x02 });
		try {
			check.check(seven.cert);
			fail();
		} catch (CertificatCheckException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Numéro de série:7"));
		}
		// The corrupt file is replaced by the directory's CRL.
		assertEquals(ldapCrl, read(local));
	}
}
