/*
 * Starts the lecteur module through LaunchModules in a fresh copy of the run settings, on its own
 * free port, with the STS library path of modSSV.ini pointed at a copy of lecteur.txt whose
 * FinValidite is moved back to 20200101. It then sends the server its invoicing, lot, B2, ARL,
 * application-load, STS and reader-detection commands over one SectionClient. The tests share that
 * one process and run in name order. send wraps each string as one LogString segment of a single
 * request and returns the reply segments as strings, and invoice chains FSE then FSESEC to build
 * input for the lot tests; stop sends QUIT with START_CODE before killing the process.
 */
package melmevan.lecteur.serveur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.communication.CommunicationHelper;
import melmevan.communication.LogString;
import melmevan.core.launch.LaunchModules;
import melmevan.structure.SectionClient;
import melmevan.util.ByteArray;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The reader server's remaining commands (invoices, lots, B2, ARL, application load, STS, reader
 * detection) as CoreTest starts it, over the stand-in library. The STS tables of this installation
 * have expired.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreCommandsTest {

	/**
	 * One folder for the whole class, created before start and removed after stop.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Given to the launcher as -startCode and sent with QUIT in stop; CoreTest uses its own code.
	 */
	static final String START_CODE = "4411";
	static File dir;
	static Process launcher;
	static SectionClient client;

	@BeforeClass
	public static void start() throws Exception {
		// Without the Core class on the class path the whole class is skipped; launcher then stays
		// null, so stop does nothing.
		Assume.assumeTrue("reader server not in the build yet", CoreTest.present(CoreTest.CORE));
		int port = CoreTest.freePort();
		// install copies run/config, run/message and sysprop.txt into the new folder and writes
		// this port into modSSV.ini.
		dir = CoreTest.install(tmp.newFolder("run"), port, "libssvstub.so");
		// the STS library: a copy of the simulated one, its tables expired
		Path sts = new File(dir, "sts/lecteur.txt").toPath();
		Files.createDirectories(sts.getParent());
		// Only the end-of-validity date changes, from 20301231 to 20200101; j6 expects that date
		// back from STSVER together with an f140 warning.
		Files.writeString(sts, Files.readString(new File(CoreTest.STUBS, "lecteur/lecteur.txt").toPath()).replace("FinValidite=20301231",
				"FinValidite=20200101"));
		Path ini = new File(dir, "config/modSSV.ini").toPath();
		// The pattern takes the [STS] header and everything up to a LibPath= with no '[' in
		// between, so only a LibPath of that section is matched; $1 keeps that prefix and the
		// value is replaced by the folder of the copied lecteur.txt. ISO-8859-1 on both read and
		// write leaves the other bytes as they were.
		Files.writeString(ini, Files.readString(ini, StandardCharsets.ISO_8859_1).replaceFirst("(\\[STS\\][^\\[]*LibPath=)\\S*",
				"$1" + sts.getParent()), StandardCharsets.ISO_8859_1);
		// -DmonitorUpdate=0 is a JVM option placed before the main class; the last argument names
		// the module to start.
		launcher = CoreTest.java(dir, "-DmonitorUpdate=0", LaunchModules.class.getName(), "-startCode", START_CODE, "lecteur");
		// Blocks until the port accepts a connection, at most about 60 s, so the first request
		// does not race the server's startup.
		CoreTest.awaitPort(port, true);
		client = new SectionClient(InetAddress.getLoopbackAddress(), port, 30000, "lecteur");
		client.setNoLife(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (launcher != null) {
			// QUIT goes through the same request path as the tests; the wait gives the server up
			// to 60 s, and destroyForcibly then ends the process whatever happened.
			send("QUIT|" + START_CODE);
			launcher.waitFor(60, TimeUnit.SECONDS);
			launcher.destroyForcibly();
		}
	}

	/**
	 * The list can be empty when the server answers nothing, as CHARGERAPPLI does on success in
	 * j5.
	 */
	static List<String> send(String... segments) throws Exception {
		LogString[] l = new LogString[segments.length];
		for (int i = 0; i < l.length; i++)
			l[i] = new LogString(segments[i]);
		List<String> r = new ArrayList<String>();
		for (ByteArray b : new CommunicationHelper().get(client, l))
			r.add(b.convertToString());
		return r;
	}

	static String field(String segment, int i) {
		// Limit -1 keeps trailing empty fields: field("LOT|1|", 2) is "" instead of an
		// out-of-range index.
		return segment.split("\\|", -1)[i];
	}

	static String decode(String b64) {
		// ISO-8859-1 maps each byte to one char, so decoded payloads can be searched with contains
		// or startsWith.
		return new String(Base64.getDecoder().decode(b64), StandardCharsets.ISO_8859_1);
	}

	/** invoice num of reader 1, formatted then secured: its FSESEC segment */
	static String invoice(String num) throws Exception {
		// One act C at 2650, so each invoice built here totals 2650; j3 counts on it, three
		// invoices giving 7950.
		List<String> fse = send("FSE|1|1234|1|1", "FACT|" + num + "|20261217|1800675123456|21", "ACTE|C|1|2650|20261217");
		// The FSE reply segment is passed back unchanged; a single reply segment means no error or
		// warning came with the secured invoice.
		List<String> sec = send("FSESEC|1|1234|1|01234567|8", fse.get(0));
		assertEquals(sec.toString(), 1, sec.size());
		return sec.get(0);
	}

	static void await(File f, String text) throws Exception {
		// Polls every 100 ms for at most 100 rounds, about 10 s; the final read throws if the file
		// never appeared. ReaderToolsTest uses it on galsrv.log too.
		for (int i = 0; i < 100 && !(f.exists() && Files.readString(f.toPath()).contains(text)); i++)
			Thread.sleep(100);
		assertTrue(f + " : " + text, Files.readString(f.toPath()).contains(text));
	}

	@Test
	public void j1_fseFormatsTheInvoice() throws Exception {
		List<String> r = send("FSE|1|1234|1|1", "FACT|000000123|20261217|1800675123456|21", "ACTE|C|1|2650|20261217",
				"ACTE|K|10|192|20261217");
		assertEquals(1, r.size());
		assertTrue(r.get(0), r.get(0).startsWith("FSE|000000123|1|1|1800675123456|2|4570|"));
		assertTrue(decode(field(r.get(0), 7)).startsWith("FSE11"));
		// A wrong PIN gives f003; the same request with the right PIN, after 000000123 was
		// formatted above, gives f100.
		assertTrue(send("FSE|1|0000|1|1", "FACT|000000123|20261217|1800675123456|21").get(0).startsWith("ERROR|f003|"));
		assertTrue(send("FSE|1|1234|1|1", "FACT|000000123|20261217|1800675123456|21").get(0).startsWith("ERROR|f100|"));
	}

	@Test
	public void j2_fsesecSecuresWithTheSituation() throws Exception {
		List<String> fse = send("FSE|1|1234|2|1", "FACT|000000124|20261217|1800675123456|21", "ACTE|V|1|3000|20261217");
		// The FSE was made for situation 2 and is secured with situation 1; the 012345678 in the
		// reply is the last two fields, 01234567 and 8, joined.
		String sec = send("FSESEC|1|1234|1|01234567|8", fse.get(0)).get(0);
		assertTrue(sec, sec.startsWith("FSESEC|000000124|012345678|3000|"));
		// Field 4 decodes to 4 bytes, and field 5 carries the FSE's field 7 through unchanged.
		assertEquals(4, Base64.getDecoder().decode(field(sec, 4)).length);
		assertEquals(field(fse.get(0), 7), field(sec, 5));
		// situation 2 has another invoicing number
		assertTrue(send("FSESEC|1|1234|2|01234567|8", fse.get(0)).get(0).startsWith("ERROR|f101|"));
	}

	@Test
	public void j3_lotGathersTheInvoicesOfItsSession() throws Exception {
		String a = invoice("000000201"), b = invoice("000000202"), c = invoice("000000203");
		// Rank 5 with the PIN opens the session; the reply is a LOTFACT line giving the invoice
		// rank 1, then the LOT line with 1 invoice and 2650, compared without its last field.
		List<String> r = send("LOT|1|1234|5", a);
		String lot = field(r.get(0), 1);
		assertEquals(Arrays.asList("LOTFACT|" + lot + "|000000201|1", "LOT|" + lot + "|1|2650"), Arrays.asList(r.get(0), r.get(1).substring(0, r.get(1).lastIndexOf('|'))));
		// the next ranks go without the PIN: the session opened by rank 5 holds
		assertEquals("LOTFACT|" + lot + "|000000202|2", send("LOT|1||4", b).get(0));
		// Rank 6 ends the lot: 3 invoices and 7950 = 3 × 2650, and the Base64 field 4 holds the
		// third invoice number.
		r = send("LOT|1||6", c);
		assertTrue(r.get(1), r.get(1).startsWith("LOT|" + lot + "|3|7950|"));
		assertTrue(decode(field(r.get(1), 4)).contains("000000203"));
		// closed: a next rank has no session
		assertTrue(send("LOT|1||4", a).get(0).startsWith("ERROR|f003|"));
		// A rank with the PIN but no invoice segment gets only TERMLIB: 0 for rank 4, 1 for rank
		// 0.
		assertEquals(Arrays.asList("TERMLIB|0"), send("LOT|1|1234|4"));
		assertEquals(Arrays.asList("TERMLIB|1"), send("LOT|1|1234|0"));
		// Rank 7 with two invoices answers a LOT line as third segment; changing the number
		// 012345678 inside an invoice is refused with f102.
		assertTrue(send("LOT|1|1234|7", a, b).get(2).startsWith("LOT|"));
		assertTrue(send("LOT|1|1234|7", a.replace("|012345678|", "|012345679|")).get(0).startsWith("ERROR|f102|"));
	}

	@Test
	public void j4_b2FileAndArlTranslation() throws Exception {
		// Two LOT inputs give a B2 file of 2 lots totalling 10600 = 7950 + 2650; its content is
		// field 3 in Base64, CRLF lines ending with 999.
		List<String> r = send("B2", "LOT|007|3|7950|eA==", "LOT|008|1|2650|eA==");
		assertTrue(r.get(0), r.get(0).startsWith("FICHIERB2|2|10600|"));
		assertEquals("000002000000010600\r\nLOT0070003000000007950\r\nLOT0080001000000002650\r\n999\r\n", decode(field(r.get(0), 3)));
		// The ARL data holds 6-character entries: 007A00 is accepted and 008R12 rejected with
		// reason 12, while a 5-character string gets f120.
		assertEquals(Arrays.asList("ARLLOT|007|A|00|Lot accepte", "ARLLOT|008|R|12|Lot rejete (motif 12)"), send("ARL", "ARL|007A00008R12"));
		assertTrue(send("ARL", "ARL|07A00").get(0).startsWith("ERROR|f120|"));
	}

	@Test
	public void j5_chargerAppliLoadsTheReader() throws Exception {
		// The image is the 17 bytes of "APPL:lecteur 0340", the 17 that CONFIG then reports for
		// reader SIM0000001 with version 0340; success returns no segment.
		String image = Base64.getEncoder().encodeToString("APPL:lecteur 0340".getBytes());
		assertEquals(Arrays.asList(), send("CHARGERAPPLI|1", "APPLI|0340|" + image));
		assertTrue(send("CONFIG").contains("APPLI|SIM0000001|0340|17"));
		// An image starting with MZ is refused with f130.
		String bad = Base64.getEncoder().encodeToString("MZ lecteur".getBytes());
		assertTrue(send("CHARGERAPPLI|1", "APPLI|0341|" + bad).get(0).startsWith("ERROR|f130|"));
	}

	@Test
	public void j6_stsVersionAssistanceTarification() throws Exception {
		List<String> r = send("STSVER");
		// The version line ends with the FinValidite written in start, and the second segment
		// carries the f140 of the expired tables.
		assertEquals("STSVERSION|1.00|2025.01|20200101", r.get(0));
		assertTrue(r.get(1), r.get(1).contains("|f140|"));
		assertEquals(4, send("STSASSIST|1|0|").size());
		// Acts sent with an empty amount are priced by the tables: V gives 3000 and 70.
		assertEquals(Arrays.asList("STSACTE|V|Visite|3000|70"), send("STSASSIST|1|1|", "ACTE|V|1||20261217"));
		// Each line splits the amount as 70% and the rest: 2650 → 1855 + 795, 10 × 192 = 1920 →
		// 1344 + 576, total 4570 → 3199 + 1371.
		assertEquals(Arrays.asList("STSTARIF|C|1|2650|1855|795", "STSTARIF|K|10|1920|1344|576", "STSTOTAL|4570|3199|1371"),
				send("STSTARIF|1", "ACTE|C|1||20261217", "ACTE|K|10||20261217"));
		// An act code the tables do not hold gives f141.
		assertTrue(send("STSTARIF|1", "ACTE|X|1||20261217").get(0).contains("|f141|"));
	}

	@Test
	public void j7_reclecDetectsTheReadersOnTheSerialPorts() throws Exception {
		// RECLEC finds two readers and writes LecteurCOM.ini naming COM=2 but not COM=3, and a
		// two-line start_galss.cmd whose second line starts instance /i2.
		assertEquals(Arrays.asList("NBLEC|2"), send("RECLEC"));
		String com = Files.readString(new File(dir, "servicecommun/detect/LecteurCOM.ini").toPath());
		assertTrue(com, com.contains("NbLecteurs=2") && com.contains("COM=2") && !com.contains("COM=3"));
		List<String> start = Files.readAllLines(new File(dir, "servicecommun/galss/start_galss.cmd").toPath());
		assertEquals(2, start.size());
		assertTrue(start.get(1), start.get(1).endsWith("galsrv\" /start /i2 /t1"));
		// galss_bck.ini is kept, galsrv.log must show galsrv being killed, and LECPS still answers
		// its three segments after the detection.
		assertTrue(new File(dir, "servicecommun/galss/galss_bck.ini").isFile());
		await(new File(dir, "galsrv.log"), "taskkill /F /IM galsrv");
		assertEquals(3, send("LECPS|1|1234").size());
	}
}
