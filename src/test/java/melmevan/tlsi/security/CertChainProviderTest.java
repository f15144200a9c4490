/*
 * Issues a CA and a foreign CA, writes both into two local folders, and publishes the CA, a server
 * certificate and a CRL in an in-memory LDAP directory on loopback. It then reads a certificat.ini
 * with a local provider for ADR and an LDAP provider for INS. The tests use the parsed providers
 * to check that buildCAChain filters chains by destination and branch, and that the LDAP provider
 * finds certificates, CAs and a CRL. The folder, directory server and providers are set up once
 * and shared by both tests.
 */
package melmevan.tlsi.security;

import static melmevan.tlsi.security.TestPki.days;
import static org.junit.Assert.*;

import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.log.LogManager;
import melmevan.tlsi.ini.ServiceUtil;
import melmevan.tlsi.security.ini.CertificateIni;
import melmevan.tlsi.security.ini.SectionProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/**
 * CA chains from the certificate ini: a local folder of CAs, and a loopback LDAP directory (UnboundID in memory).
 */
public class CertChainProviderTest {

	/**
	 * A class rule, so the folder lives for the whole class and holds the certs, log and ini used
	 * by both tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static InMemoryDirectoryServer ldap;
	static TestPki ca, other, srv;
	static SectionProvider[] providers;

	/**
	 * Adds an entry with objectClass top and, when attr is not null, one binary value; setUp adds
	 * each parent before its children.
	 */
	static void entry(String dn, String attr, byte[] value) throws Exception {
		Entry e = new Entry(dn, new Attribute("objectClass", "top"));
		if (attr != null)
			e.addAttribute(attr, value);
		ldap.add(e);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		LogManager.setLogFolder(new File(tmp.getRoot(), "log").getPath());
		ca = TestPki.issue("CN=CA Test,O=Test,C=FR", null, days(-10), days(300), 1, true, false);
		other = TestPki.issue("CN=Autre,O=Ailleurs,C=FR", null, days(-10), days(300), 2, true, false);
		srv = TestPki.issue("CN=srv1.test.fr,O=Test,C=FR", ca, days(-1), days(100), 3, false, false);
		File certs = tmp.newFolder("certs");
		for (String d : new String[] { "test", "ailleurs" }) {
			new File(certs, d).mkdir();
			Files.write(new File(certs, d + "/ca.cer").toPath(), ca.cert.getEncoded());
			Files.write(new File(certs, d + "/autre.der").toPath(), other.cert.getEncoded());
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test,c=fr");
		// Schema checking is off, so entries with only objectClass top and arbitrary binary
		// attributes are accepted.
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		entry("o=test,c=fr", null, null);
		entry("ou=ac,o=test,c=fr", null, null);
		entry("ou=srv,o=test,c=fr", null, null);
		entry("cn=CA Test,ou=ac,o=test,c=fr", "cACertificate;binary", ca.cert.getEncoded());
		entry("cn=srv1.test.fr,ou=srv,o=test,c=fr", "userCertificate;binary", srv.cert.getEncoded());
		// The CRL is current from yesterday to six days ahead and revokes serial 9, which the
		// ldapProvider test looks up.
		entry("cn=crl,ou=ac,o=test,c=fr", "certificateRevocationList;binary", ca.crl(days(-1), days(6), 9).getEncoded());
		ldap.startListening();
		// Provider 1 has an exploit chain for domain test.fr and a test chain for ailleurs;
		// provider 2 points at the port the directory chose when it started listening. Values
		// holding DNs or the URL are quoted.
		String ini = "[KEYSTORE]\n[CERTIFICAT]\n"
				+ "[PROVIDER1]\ndestinataire=ADR\nproviderURL=certs\n"
				+ "[PROVIDER1.CHAIN1]\nbranch=exploit\ndomains=test.fr\nCASearch1=\"CN=CA Test,C=FR\"\nCASearch2=\"CN=Autre,C=FR\"\n"
				+ "[PROVIDER1.CHAIN2]\nbranch=test\ndomains=ailleurs\nCASearch1=\"CN=Autre,C=FR\"\n"
				+ "[PROVIDER2]\ndestinataire=INS\nproviderURL=\"ldap://127.0.0.1:" + ldap.getListenPort() + "\"\n"
				+ "[PROVIDER2.CHAIN1]\nbranch=exploit\ndomains=test.fr\nCASearch1=\"cn=CA Test,ou=ac,o=test,c=fr\"\nCertSearch1=\"ou=srv,o=test,c=fr\"\n";
		File f = new File(tmp.getRoot(), "certificat.ini");
		Files.write(f.toPath(), ini.getBytes(StandardCharsets.ISO_8859_1));
		IniFile<CertificateIni> iniFile = FileManager.getInstance().createIniFile(new FileAccesseur(f.getPath()), CertificateIni.class);
		iniFile.readFile();
		// providers[0] is PROVIDER1 (ADR, local folder) and providers[1] is PROVIDER2 (INS, LDAP);
		// the ldapProvider test relies on this order.
		providers = iniFile.getData().getProviders();
	}

	@AfterClass
	public static void stop() {
		ldap.shutDown(true);
	}

	/** Job: buildCAChain keeps the chains of the asked destination and branch; the local provider loads their CAs. */
	@Test
	public void localChainOfTheBranch() throws Exception {
		// Without the cnda property, the single expected chain is PROVIDER1.CHAIN1 (exploit,
		// test.fr); the test-branch chain and the INS provider are left out.
		List<ICertChainProvider> chain = ServiceUtil.buildCAChain(tmp.getRoot().getPath(), "ADR", providers);
		assertEquals(1, chain.size());
		List<X509Certificate> cas = Arrays.asList(chain.get(0).getCAs());
		// only the "test" folder (domain test.fr), both CAs named by CASearch
		assertEquals(2, cas.size());
		assertTrue(cas.contains(ca.cert) && cas.contains(other.cert));
		assertArrayEquals(new String[] { "test.fr" }, chain.get(0).getDomains());
		// With cnda set, the expected chain holds only the foreign CA, which is what the
		// test-branch CHAIN2 names. The property is cleared in finally so later code sees the
		// default branch.
		System.setProperty("cnda", "1");
		try {
			chain = ServiceUtil.buildCAChain(tmp.getRoot().getPath(), "ADR", providers);
		} finally {
			System.clearProperty("cnda");
		}
		assertArrayEquals(new X509Certificate[] { other.cert }, chain.get(0).getCAs());
		// No provider has destination SEL, so an empty list is expected, not null.
		assertTrue(ServiceUtil.buildCAChain(tmp.getRoot().getPath(), "SEL", providers).isEmpty());
	}

	/** Job: the LDAP provider reads a certificate, the CAs (quoted ini values) and a CRL from the directory. */
	@Test
	public void ldapProvider() throws Exception {
		// Built directly from the INS provider and its only chain, without going through
		// buildCAChain.
		LDAPCertChainProvider p = new LDAPCertChainProvider(providers[1], providers[1].getLstChain()[0]);
		// The short name srv1 is expected to find cn=srv1.test.fr under the CertSearch base,
		// test.fr being the chain's domain.
		assertArrayEquals(new X509Certificate[] { srv.cert }, p.getCertificat("srv1"));
		assertArrayEquals(new X509Certificate[] { ca.cert }, p.getCAs());
		// The CRL is fetched by a full LDAP URL to its entry; finding serial 9 listed shows the
		// stored CRL was the one read.
		assertTrue(p.getRevocationList("ldap://127.0.0.1:" + ldap.getListenPort() + "/cn=crl,ou=ac,o=test,c=fr")
				.getRevokedCertificate(java.math.BigInteger.valueOf(9)) != null);
	}
}
