package melmevan.tlsi.pkcs11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import melmevan.filemanager.log.LogManager;
import melmevan.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.stream.Stream;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The CPS card's stand-in for the tests: the SoftHSM2 token made by stubs/cps/init-token.sh (once per test JVM),
 * and the shipped assertion settings of run/assertion.
 */
public class CpsToken {
	public static final File WORK = new File("stubs/cps/work").getAbsoluteFile();
	public static final File ASSERTION = new File("run/assertion").getAbsoluteFile();
	private static boolean made;
	private static File settings;

	public static synchronized void init() throws Exception {
		if (!made) {
			Process p = new ProcessBuilder("bash", "stubs/cps/init-token.sh", WORK.getPath()).inheritIO().start();
			assertEquals("stubs/cps/init-token.sh", 0, p.waitFor());
			Path tmp = Files.createTempDirectory("assertion");
			LogManager.setLogFolder(tmp.resolve("log").toString());
			settings = copy(ASSERTION, tmp.resolve("assertion").toFile());
			made = true;
		}
		// a copy of the shipped settings: the assertions write their UUID sequence and CRLs there
		System.setProperty("moduledir.assertion", settings.getPath());
	}

	/** Copies the folder from, with its sub-folders, to to. */
	public static File copy(File from, File to) throws IOException {
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, to.toPath().resolve(from.toPath().relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return to;
	}

	public static X509Certificate certificate(String name) throws Exception {
		try (InputStream in = new FileInputStream(new File(WORK, name))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	/** Checks the XML signature of the assertion (reference and SignedInfo) with the holder's certificate. */
	public static Document verify(ByteArray xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
		Element assertion = doc.getDocumentElement();
		assertion.setIdAttributeNS(null, "ID", true);
		NodeList sig = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		DOMValidateContext ctx = new DOMValidateContext(certificate("ps.crt").getPublicKey(), sig.item(0));
		XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
		assertTrue("assertion signature", signature.validate(ctx));
		return doc;
	}
}
