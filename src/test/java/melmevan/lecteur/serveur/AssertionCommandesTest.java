package melmevan.lecteur.serveur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.core.launch.LaunchModules;
import melmevan.structure.SectionClient;
import melmevan.tlsi.assertion.AssertionDocument;
import melmevan.tlsi.pkcs11.CpsToken;
import melmevan.util.AssertionUtil;
import melmevan.util.ByteArray;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.rules.TemporaryFolder;

/**
 * The assertion commands sent to the reader server (started by the launcher as in CoreTest) over the CPS card's
 * token, with the certificate check on (checkCertificat=1) and the authority's CRL in the settings' folder. Skipped
 * while the server's wiring (ServerCore and its Compute classes) is not in the build.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AssertionCommandesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static Process launcher;
	static SectionClient client;
	static File crl;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeTrue("reader server not in the build yet", CoreTest.present(CoreTest.CORE));
		CpsToken.init();
		int port = CoreTest.freePort();
		File dir = CoreTest.install(tmp.newFolder("run"), port, "libssvstub.so");
		CpsToken.copy(CpsToken.ASSERTION, new File(dir, "assertion"));
		Path ini = dir.toPath().resolve("assertion/assertion.ini");
		Files.writeString(ini, Files.readString(ini).replace("checkCertificat=0", "checkCertificat=1"));
		crl = new File(dir, "assertion/certificats/crl/AC TEST CPS.crl");
		crl.getParentFile().mkdirs();
		Files.copy(new File(CpsToken.WORK, "crl/valide.crl").toPath(), crl.toPath());
		// the module JVM with the shipped [common] options (the PKCS#11 wrapper's export)
		Path modules = dir.toPath().resolve("modules.ini");
		String common = Files.readString(Path.of("run", "modules.ini"));
		common = common.substring(common.indexOf("[common]") + 9, common.indexOf("[module1]"));
		Files.writeString(modules, Files.readString(modules).replace("[common]\n", "[common]\n" + common.replaceAll("(?m)^cp\\d=.*$", "")));
		launcher = CoreTest.java(dir, "-DmonitorUpdate=0", LaunchModules.class.getName(), "lecteur");
		CoreTest.awaitPort(port, true);
		client = new SectionClient(InetAddress.getLoopbackAddress(), port, 60000, "lecteur");
		client.setNoLife(true);
	}

	@AfterClass
	public static void stop() {
		if (launcher != null)
			launcher.destroyForcibly();
	}

	static List<String> send(String... segments) throws Exception {
		LogString[] l = new LogString[segments.length];
		for (int i = 0; i < l.length; i++)
			l[i] = new LogString(segments[i]);
		List<String> r = new ArrayList<String>();
		for (ByteArray b : new CommunicationHelper().get(client, l))
			r.add(b.convertToString());
		return r;
	}

	static ByteArray xml(String retassert) {
		return AssertionUtil.extractAssertionData(new ByteArray(retassert).split((byte) '|'));
	}

	@Test
	public void j1_assertionPS() throws Exception {
		List<String> r = send("ASSERTIONPS|1|1234|INS^02.00|U|");
		assertEquals(r.toString(), 1, r.size());
		assertTrue(r.get(0), r.get(0).startsWith("RETASSERT|1|8810001234567|"));
		String xml = CpsToken.verify(xml(r.get(0))).getDocumentElement().getTextContent();
		// the situation read on the card (its billing number), its activity sector and the holder's speciality
		assertTrue(xml, xml.contains("076543214") && xml.contains("SA08") && xml.contains("SM54"));
		// J5: the client reads it back
		AssertionDocument doc = new AssertionDocument();
		doc.parse(xml(r.get(0)));
		assertTrue(doc.isValid());
		assertEquals("8810001234567", doc.getExtract().getSubjectNameID());
		// wrong PIN, no card, service unknown
		assertTrue(send("ASSERTIONPS|1|0000|ADR|F|").get(0).startsWith("ERROR|"));
		assertTrue(send("ASSERTIONPS|2|1234|ADR|F|").get(0).startsWith("ERROR|"));
		assertTrue(send("ASSERTIONPS|1|1234|SELAMC|F|").get(0).contains("Service inconnu"));
		// revoked certificate
		Files.copy(new File(CpsToken.WORK, "crl/revoque.crl").toPath(), crl.toPath(), StandardCopyOption.REPLACE_EXISTING);
		r = send("ASSERTIONPS|1|1234|ADR|F|");
		Files.copy(new File(CpsToken.WORK, "crl/valide.crl").toPath(), crl.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertTrue(r.get(0), r.get(0).startsWith("ERROR|") && r.get(0).contains("1000"));
	}

	@Test
	public void j2_assertionVitale() throws Exception {
		List<String> r = send("ASSERTIONVITA|1|20261217|1234|ADR^01.11|U|");
		assertTrue(r.get(0), r.get(0).startsWith("RETASSERT|2|123456789012345|"));
		String xml = xml(r.get(0)).convertToString();
		assertTrue(xml, xml.contains("<saml2:Issuer>8810001234567</saml2:Issuer>"));
		// the card's groups follow the assertion
		assertTrue(r.toString(), r.get(1).startsWith("ASSU|1|123456789012345|"));
	}

	@Test
	public void j3_testCryptolib() throws Exception {
		assertEquals(List.of("LibName=libsofthsm2.so", "Install=/usr/lib/softhsm", "Version=5.1.4", "Initialisation=OK"), send("TESTCRYPTOLIB"));
	}
}
