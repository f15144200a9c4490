/*
 * Runs UploadJarURL in a fresh folder against a local HTTP server and checks its exit code for
 * matching, failing and mismatched lists. run writes install_jre/lstName.txt and, unless urls is
 * null, install_jre/lsturl.txt, then returns what follows the last '=' of the output. The server
 * answers any path ending in .jar with 200 and the path itself as the body, and anything else with
 * 404 and no body, so a downloaded file shows which URL it came from.
 */
package melmevan.monitor.batch.mail;

import static org.junit.Assert.assertEquals;

import com.mirilio.melmevan.mail.MailServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadJarURLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	HttpServer http;
	String base;

	@Before
	public void start() throws Exception {
		// Port 0 on loopback lets the system pick a free port, which is read back for base.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			byte[] b = ex.getRequestURI().getPath().getBytes();
			boolean found = ex.getRequestURI().getPath().endsWith(".jar");
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? b.length : -1);
			if (found)
				ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		base = "http://localhost:" + http.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		http.stop(0);
	}

	String run(String[] names, String... urls) throws Exception {
		File dir = tmp.newFolder();
		MailServer.write(new File(dir, "install_jre/lstName.txt"), names);
		if (urls != null)
			MailServer.write(new File(dir, "install_jre/lsturl.txt"), urls);
		String out = MailServer.exec(dir, UploadJarURL.class);
		if (out.endsWith("exit=0"))
			assertEquals("/b/c.jar", new String(Files.readAllBytes(new File(dir, "lib/sub/c.jar.tmp").toPath())));
		return out.substring(out.lastIndexOf('=') + 1);
	}

	@Test
	public void exitCodes() throws Exception {
		String[] names = { "lib/a.jar", "lib/sub/c.jar" };
		// Expected codes: 0 when every URL is found, 3 when one gives 404, 2 without lsturl.txt, 4
		// with fewer URLs than names, 5 with more.
		assertEquals("0", run(names, base + "a.jar", base + "b/c.jar"));
		assertEquals("3", run(names, base + "a.jar", base + "absent.txt"));
		assertEquals("2", run(names, (String[]) null));
		assertEquals("4", run(names, base + "a.jar"));
		assertEquals("5", run(names, base + "a.jar", base + "b/c.jar", base + "d.jar"));
	}
}
