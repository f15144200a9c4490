package melmevan.lecteur.serveur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import melmevan.SSVFunction.CSVDefinitionBloc;
import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.core.launch.LaunchModules;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.SectionClient;
import melmevan.tlsi.assertion.AssertionDocument;
import melmevan.tlsi.constante.ITlsiConstante.ASSERTION_TYPE;
import melmevan.tlsi.constante.ITlsiConstante.TLSI_SERVICE;
import melmevan.tlsi.lecteur.assertion.AssertionLecteur;
import melmevan.tlsi.lecteur.assertion.AssertionLecteurFactory;
import melmevan.tlsi.lecteur.assertion.AssertionLecteurResultat;
import melmevan.tlsi.pkcs11.CpsToken;
import melmevan.util.AssertionUtil;
import melmevan.util.ByteArray;
import melmevan.util.SSVUtil;
import melmevan.util.file.FileTool;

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
 * token, with the certificate check on (checkCertificat=1) and the authority's CRL in the settings' folder; j4 is the
 * client side, AssertionLecteurFactory through the program's AssertionLecteur. Skipped while the server's wiring
 * (ServerCore and its Compute classes) is not in the build.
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
		if (launcher != null) {
			launcher.descendants().forEach(ProcessHandle::destroyForcibly);
			launcher.destroyForcibly();
		}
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

	static ArrayList<ByteArray> lecture(String cmd) throws Exception {
		return new CommunicationHelper().get(client, new LogString(cmd));
	}

	static AssertionLecteurFactory factory(TLSI_SERVICE service, String version, ASSERTION_TYPE type, File folder) {
		AssertionLecteurFactory f = new AssertionLecteurFactory(service, version, type, 1);
		f.setFolderAssertion(folder.getPath());
		f.setDureeDeVie(20 * 60000);
		return f;
	}

	/** The client converts the card's groups by the group definitions of ./config (copied there from run/config). */
	@Test
	public void j4_majAssertionLecteur() throws Exception {
		File config = new File("config");
		boolean copie = config.mkdir();
		IDefinitionBlock previous = ServiceManager.getInstance().get(IDefinitionBlock.class);
		try {
			if (copie)
				for (File g : new File("run/config").listFiles((d, n) -> n.startsWith("groupe")))
					Files.copy(g.toPath(), new File(config, g.getName()).toPath());
			ServiceManager.getInstance().put(IDefinitionBlock.class, CSVDefinitionBloc.getInstance());
			majAssertionLecteur();
		} finally {
			ServiceManager.getInstance().put(IDefinitionBlock.class, previous);
			if (copie) {
				for (File g : config.listFiles())
					g.delete();
				config.delete();
			}
		}
	}

	static void majAssertionLecteur() throws Exception {
		// client side: the PS assertion of the card the client read, kept in a file that AssertionDocument validates
		AssertionLecteur lecteur = new AssertionLecteur(client, 1, TLSI_SERVICE.INS, "02.00");
		lecteur.setLecture(lecture("LECPS|1|1234"));
		File folder = tmp.newFolder("assertions");
		AssertionLecteurFactory f = factory(TLSI_SERVICE.INS, "02.00", ASSERTION_TYPE.CPS, folder);
		AssertionLecteurFactory.MajAssertionLecteur maj = f.majAssertionLecteur(lecteur);
		ArrayList<ByteArray> errs = new ArrayList<ByteArray>();
		AssertionLecteurResultat r = maj.creerAssertion("1234", null, errs, null);
		assertTrue(errs.toString(), errs.isEmpty());
		assertEquals("8810001234567", maj.getNameID());
		File[] files = new File(folder, "INS").listFiles();
		assertEquals(1, files.length);
		AssertionDocument doc = new AssertionDocument();
		doc.parse(FileTool.load(files[0].getPath()));
		assertTrue(doc.isValid());
		// same card, in date: kept; the silent renewal ("C") keeps it too, read back from its file
		assertSame(r, maj.majAssertion("", errs));
		assertSame(r, maj.creerAssertion("", null, errs, null));
		assertTrue(errs.toString(), errs.isEmpty());
		// the client's reading says the card is gone: the assertion and its file go
		lecteur.setLecture(lecture("LECPS|2|1234"));
		assertNull(maj.majAssertion("", errs));
		assertFalse(files[0].exists());
		// wrong PIN: the reader's error, no assertion
		AssertionLecteur lecteur2 = new AssertionLecteur(client, 1, TLSI_SERVICE.ADR, "");
		lecteur2.setLecture(lecture("LECPS|1|1234"));
		assertNull(factory(TLSI_SERVICE.ADR, "", ASSERTION_TYPE.CPS, folder).majAssertionLecteur(lecteur2).creerAssertion("0000", null, errs, null));
		assertTrue(errs.toString(), errs.size() == 1 && errs.get(0).convertToString().contains("Code pin erroné"));

		// Vitale: created on the client's reading, then renewed silently ("C"), the server reading the card itself; the
		// issuer is the CPS holder; a request about the card read passes, one about another card is refused
		AssertionLecteur vitale = new AssertionLecteur(client, 1, TLSI_SERVICE.ADR, "01.11");
		vitale.setLecture(lecture("LECVITA|1|20261217|1234"));
		AssertionLecteurFactory.MajAssertionLecteur majV = factory(TLSI_SERVICE.ADR, "01.11", ASSERTION_TYPE.VITALE, folder).majAssertionLecteur(vitale);
		errs.clear();
		r = majV.creerAssertionSansCPS("1234", "", "", errs);
		assertTrue(errs.toString(), errs.isEmpty() && r.hasAssertionData());
		assertEquals("123456789012345", majV.getNameID());
		assertEquals("8810001234567", majV.getIssuer());
		assertTrue(majV.checkRequeteADR(new SSVUtil().conversion(lecture("LECVITA|1|20261217|1234")), errs));
		assertFalse(majV.checkRequeteADR(new SSVUtil().conversion(lecture("LECVITA|2|20261217|1234")), errs));
		assertEquals(1, errs.size());
	}
}
