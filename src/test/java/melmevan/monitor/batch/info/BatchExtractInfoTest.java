/*
 * Runs the BatchExtractInfo batch against a small reader server and a local mail server, then
 * checks the CSV attachments it mails and its exit codes. The reader server starts once for the
 * class on a free port, read from an ini file bound to Ini. dir builds each test's working folder
 * with one properties file per extraction type pointing at that port, plus a log file to scan.
 * MailServer.exec runs the batch in that folder and returns its output, which ends with "exit="
 * and the code.
 */
package melmevan.monitor.batch.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirilio.melmevan.mail.MailServer;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogManager;
import melmevan.net.NetWorkManager;
import melmevan.net.server.AbstractCommunicationCore;
import melmevan.net.server.Server;
import melmevan.structure.SectionServer;
import melmevan.util.ByteArray;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchExtractInfoTest {

	@Rule
	public MailServer server = new MailServer();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The binding fills server from the [server] section of the ini file.
	 */
	public static class Ini {
		@BindingIni(value = "server", type = Category.SECTION)
		SectionServer server;
	}

	/** Serveur lecteur des tests : VERSION, LISLEC (2 lecteurs), LECDATE|n ; autre commande : erreur. */
	public static class LecteurCore extends AbstractCommunicationCore {
		public LecteurCore() {
			super(createLogFile(ILogID.LogID.getLogOutModuleID("lecteur")));
		}

		@Override
		public void run(CommunicationFlow flow) throws ExceptionMelmevan {
			communicationFlow = flow;
			Protocole p = new Protocole(new TrameReader(flow.getInput(), flow.getMode()), new TrameWrite(flow.getOutput(), flow.getMode()));
			while (true) {
				String cmd = p.modeReceve(false).get(0).convertToString();
				// substring(8) skips the eight characters of "LECDATE|", keeping the reader
				// number.
				String rep = cmd.equals("VERSION") ? "2.1" : cmd.equals("LISLEC") ? "NBLEC|2" : cmd.startsWith("LECDATE|") ? "DATE" + cmd.substring(8) : null;
				p.modeSend(new ArrayList<ByteArray>(Arrays.asList(rep != null ? new ByteArray(rep)
						: new ParameterException("Commande Inconnue:\"" + cmd + "\"", 1).createLogInfo().writeRemoteLog())), true);
			}
		}
	}

	static Server lecteur;
	static int port;

	@BeforeClass
	public static void startLecteur() throws Exception {
		File dir = Files.createTempDirectory("lecteur").toFile();
		// The log folder is set before launch, which builds LecteurCore and its log file.
		LogManager.setLogFolder(new File(dir, "log").getPath());
		port = MailServer.freePort();
		File ini = MailServer.write(new File(dir, "lecteur.ini"), "[server]", "port=" + port, "timeout=3000");
		IniFile<Ini> file = FileManager.getInstance().createIniFile(FileManager.getInstance().createFileAccesseur(ini.getPath()), Ini.class);
		file.readFile();
		// The server runs until stopLecteur stops it after the last test.
		lecteur = NetWorkManager.getInstance().launch(file.getData().server, LecteurCore.class);
	}

	@AfterClass
	public static void stopLecteur() throws Exception {
		lecteur.stop();
	}

	File dir() throws Exception {
		File dir = server.session(tmp.getRoot(), "update", false);
		for (String type : new String[] { "INFO_LECTEUR", "DIAG_LECTEUR", "LOG_ANOMALIE" })
			MailServer.write(new File(dir, "monitor/batchInfo/" + type + ".properties"), "id=POSTE1", "port=" + port, "cmd=VERSION,XX|1",
					"folder=log");
		// Both ADR errors with code 1f must merge into a single statistics row counting 2, with
		// the first and last dates. The WARNING line must appear among the anomalies.
		MailServer.write(new File(dir, "log/adr.log"), "20261201100000|ERROR|ADR|1f|Erreur ADR|a.b", "20261201110000|INFO|||lu|",
				"20261202100000|ERROR|ADR|1f|Erreur ADR|a.b", "20261202100000|WARNING|SSV|3|Carte|x");
		return dir;
	}

	@Test
	public void extractAndMail() throws Exception {
		File dir = dir();
		// Five types are requested, but only four mails are expected, and the run must still exit
		// with 0. -t gives the recipient, -m the mail folder and -l the log folder.
		String out = MailServer.exec(dir, BatchExtractInfo.class, "INFO_LECTEUR", "DIAG_LECTEUR", "STAT_ERR_ADRI", "LOG_ANOMALIE", "AUTRE",
				"-t", "contact@mailhost.example", "-m", "mail", "-l", "log");
		assertTrue(out, out.endsWith("exit=0"));
		Map<String, String> csv = new HashMap<String, String>();
		// The first body part of each message is its CSV, stored by subject, which has the form
		// "[TYPE] [station] [OK]".
		for (MimeMessage m : server.greenMail.getReceivedMessages()) {
			try (InputStream in = ((MimeMultipart) m.getContent()).getBodyPart(0).getInputStream()) {
				csv.put(m.getSubject(), new String(in.readAllBytes()));
			}
		}
		assertEquals(4, csv.size());
		// Besides VERSION and LISLEC, there is one LECDATE row for each of the two readers that
		// LISLEC reports.
		assertTrue(csv.get("[INFO_LECTEUR] [POSTE1] [OK]").contains("Information;Lecteur;Valeur\r\nVERSION;;2.1\r\nLISLEC;;NBLEC|2\r\n"
				+ "LECDATE;1;DATE1\r\nLECDATE;2;DATE2\r\n"));
		assertTrue(csv.toString(), csv.get("[DIAG_LECTEUR] [POSTE1] [OK]").contains("XX;1;\"ERROR|"));
		// The STAT_ERR_ADRI subject is found by prefix alone.
		String stat = csv.keySet().stream().filter(s -> s.startsWith("[STAT_ERR_ADRI]")).findFirst().get();
		assertEquals("Code;Libelle;Nombre;Premiere;Derniere\r\n1f;Erreur ADR;2;20261201100000;20261202100000\r\n", csv.get(stat));
		String anomalies = csv.get("[LOG_ANOMALIE] [POSTE1] [OK]");
		assertTrue(anomalies.contains("adr.log;20261202100000;WARNING;SSV;3;Carte;x"));
		assertEquals(4, anomalies.split("\r\n").length);
		// A copy of each of the four mails must also be written to the mail folder.
		assertEquals(4, new File(dir, "mail").list().length);
	}

	@Test
	public void exitCodes() throws Exception {
		File dir = dir();
		// With no argument the batch prints its usage line and exits with 0.
		String out = MailServer.exec(dir, BatchExtractInfo.class);
		assertTrue(out, out.contains("BatchExtractInfo type1") && out.endsWith("exit=0"));
		// extraction en erreur : 2, rien n'est envoye
		out = MailServer.exec(dir, BatchExtractInfo.class, "LOG_ANOMALIE", "STAT_ERR_ADRI", "-l", "absent", "-t", "contact@mailhost.example");
		assertTrue(out, out.endsWith("exit=2"));
		// fichier de proprietes illisible : 2
		new File(dir, "monitor/batchInfo/STAT_ERR_ADRI.properties").mkdirs();
		out = MailServer.exec(dir, BatchExtractInfo.class, "STAT_ERR_ADRI", "-l", "log", "-t", "contact@mailhost.example");
		assertTrue(out, out.endsWith("exit=2"));
		// None of the failing runs may have sent a mail.
		assertEquals(0, server.greenMail.getReceivedMessages().length);
		// serveur de mail injoignable : 3
		MailServer.write(new File(dir, "mailSession/smtp.update.properties"), "mail.transport.protocol=smtp",
				"mail.smtp.host=localhost", "mail.smtp.port=" + MailServer.freePort());
		out = MailServer.exec(dir, BatchExtractInfo.class, "LOG_ANOMALIE", "-t", "contact@mailhost.example");
		assertTrue(out, out.endsWith("exit=3"));
		// batchInfo_err.log records the exit code of each failing run.
		String log = new String(Files.readAllBytes(new File(dir, "batchInfo_err.log").toPath()));
		assertTrue(log, log.contains("exit:2") && log.contains("exit:3"));
	}
}
