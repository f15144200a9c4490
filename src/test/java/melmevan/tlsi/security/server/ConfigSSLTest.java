/*
 * Starts a loopback HTTPS server with a freshly issued CA and server certificate, writes the CA
 * into a PKCS12 trust store and points the JVM trust-store properties at it. It then drives
 * ConfigSSL contexts and a plain URL connection against that server. Setup runs once per class,
 * and stopServer shuts the server down after all tests. The test calls stop itself to clear the
 * trust-store properties, so the step after that call has to stay last.
 */
package melmevan.tlsi.security.server;

import static melmevan.tlsi.security.TestPki.days;
import static org.junit.Assert.*;

import melmevan.tlsi.compat.TlsiProtocole;
import melmevan.tlsi.constante.ITlsiConstante.PROTOCOLE_TYPE;
import melmevan.tlsi.security.TestPki;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS to a loopback JDK server whose CA is given to the JVM as trust store.
 */
public class ConfigSSLTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static HttpsServer server;
	static URL url;

	@BeforeClass
	public static void start() throws Exception {
		// The server certificate below is issued by this CA with subject CN=localhost, which
		// matches the host name used in url.
		TestPki ca = TestPki.issue("CN=CA Test,O=Test,C=FR", null, days(-1), days(30), 1, true, false);
		TestPki srv = TestPki.issue("CN=localhost,O=Test,C=FR", ca, days(-1), days(30), 2, false, true);
		char[] pw = "secret".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		// The key entry carries the chain server then CA, so the server presents both certificates
		// during the handshake.
		keys.setKeyEntry("srv", srv.keys.getPrivate(), pw, new Certificate[] { srv.cert, ca.cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// No trust managers are given because the server never asks clients for certificates.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back when url is built.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ex -> {
			byte[] b = "ok".getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		url = new URL("https://localhost:" + server.getAddress().getPort() + "/");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("ca", ca.cert);
		File f = new File(tmp.getRoot(), "trust.p12");
		try (FileOutputStream out = new FileOutputStream(f)) {
			trust.store(out, pw);
		}
		// These standard JSSE properties feed the JDK's default trust setup, so they are set
		// before any connection is opened.
		System.setProperty("javax.net.ssl.trustStore", f.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	public static void stop() {
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Reads the whole body as ASCII, and the try block closes the stream after each call.
	 */
	static String get(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	/** Job: HTTPS through the program's contexts, with the protocol fallback; an unknown CA is refused. */
	@Test
	public void httpsThroughContexts() throws Exception {
		ConfigSSL config = ConfigSSL.getInstance();
		// The same protocol name must give back the same cached context object.
		assertSame(config.getHttpsContext("TLSv1.2"), config.getHttpsContext("TLSv1.2"));
		ConfigSSL.HttpsContext tls13 = config.getHttpsContext("TLSv1.3");
		assertEquals("TLSv1.3", tls13.getProtocole());
		assertEquals("ok", get(tls13.openConnection(url)));
		// An unknown protocol name falls back to a context reporting plain "TLS", and that context
		// still connects.
		ConfigSSL.HttpsContext unknown = config.getHttpsContext("TLSv9");
		assertEquals("TLS", unknown.getProtocole());
		assertEquals("ok", get(unknown.openConnection(url)));
		// A plain JDK connection also succeeds, relying only on the trust-store properties set in
		// start.
		assertEquals("ok", get((HttpURLConnection) url.openConnection()));
		assertEquals("TLSv1.2", TlsiProtocole.test(PROTOCOLE_TYPE.TLS));
		assertEquals("", TlsiProtocole.test(PROTOCOLE_TYPE.SSL));
		// The custom context below is built after the properties are cleared, and the test expects
		// its handshake to be refused.
		stop();
		try {
			get(new ConfigSSL.HttpsCustomContext("TLSv1.2", new HttpsTrustManager()).openConnection(url));
			fail();
		} catch (SSLHandshakeException e) {
			// the JVM's own authorities do not know the test CA
		}
	}
}
