/*
 * Checks the noLife key of a client section, read here from the shipped run/config/client.ini with
 * its port rewritten, against an echo server on a free port. With the value from that file, two
 * requests open two connections, counted through EchoCore's shared counter. After
 * setNoLife(false), two more requests open only one.
 */
package melmevan.communication;

import static org.junit.Assert.assertEquals;

import melmevan.client.config.LecteurClientIni;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.log.LogManager;
import melmevan.net.NetWorkManager;
import melmevan.net.server.Server;
import melmevan.structure.SectionClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * La clé noLife d'une section client (ici le client.ini livré de l'outil de diagnostic) ferme la
 * connexion après chaque échange ; sans elle la connexion est gardée.
 */
public class NoLifeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void noLifeFermeLaConnexionApresChaqueEchange() throws Exception {
		LogManager.setLogFolder(tmp.newFolder("log").getPath());
		int port = CommunicationTest.freePort();
		File f = tmp.newFile("server.ini");
		// Only the server section is written, so CommunicationTest.Ini fills only its server field
		// here.
		Files.write(f.toPath(), Arrays.asList("[server]", "port=" + port, "timeout=3000"));
		FileManager fm = FileManager.getInstance();
		IniFile<CommunicationTest.Ini> si = fm.createIniFile(fm.createFileAccesseur(f.getPath()), CommunicationTest.Ini.class);
		si.readFile();
		Server server = NetWorkManager.getInstance().create(si.getData().server, CommunicationTest.EchoCore.class);
		server.start();
		File c = tmp.newFile("client.ini");
		// The file is read and written as ISO-8859-1 and only the literal "port=9870" is replaced;
		// any other port in that file would be left unchanged.
		Files.writeString(c.toPath(), Files.readString(Path.of("run/config/client.ini"), StandardCharsets.ISO_8859_1)
				.replace("port=9870", "port=" + port), StandardCharsets.ISO_8859_1);
		IniFile<LecteurClientIni> ci = fm.createIniFile(fm.createFileAccesseur(c.getPath()), LecteurClientIni.class);
		ci.readFile();
		SectionClient client = ci.getData().getClient();
		CommunicationHelper h = new CommunicationHelper();
		int n = CommunicationTest.EchoCore.connexions.get();
		h.get(client, new LogString("ECHO|1"));
		h.get(client, new LogString("ECHO|2"));
		// Each of the two requests opened its own connection.
		assertEquals(n + 2, CommunicationTest.EchoCore.connexions.get());
		client.setNoLife(false);
		h.get(client, new LogString("ECHO|3"));
		h.get(client, new LogString("ECHO|4"));
		// n + 3 means one new connection served both ECHO|3 and ECHO|4.
		assertEquals(n + 3, CommunicationTest.EchoCore.connexions.get());
		server.stop();
	}
}
