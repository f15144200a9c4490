/*
 * Checks KeystoreAccess on a JCEKS store created by the JDK keytool with one entry. Entries are
 * saved, searched by alias pattern, loaded and deleted, and the alias list file beside the store
 * is followed throughout. Each new KeystoreAccess reads the store file again, so the test uses
 * fresh instances to see what reached the disk. A store with a .p12 name is also checked.
 */
package melmevan.tlsi.security;

import static melmevan.tlsi.security.TestPki.days;
import static org.junit.Assert.*;

import melmevan.exception.FileException;
import melmevan.monitor.fetch.StoreElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeystoreAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job: save, search, load and delete certificates of a JCEKS store, one made by keytool. */
	@Test
	public void saveSearchLoadDelete() throws Exception {
		TestPki ca = TestPki.issue("CN=CA Test,O=Test,C=FR", null, days(-1), days(30), 1, true, false);
		TestPki srv = TestPki.issue("CN=srv1,O=Test,C=FR", ca, days(-1), days(30), 2, false, false);
		File store = new File(tmp.getRoot(), "store/certs.jceks");
		File cer = tmp.newFile("srv.cer");
		Files.write(cer.toPath(), srv.cert.getEncoded());
		store.getParentFile().mkdirs();
		// keytool from the running JDK imports srv.cer as alias srv1 with store password secret,
		// so the store exists before KeystoreAccess opens it.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-importcert",
				"-noprompt", "-storetype", "JCEKS", "-keystore", store.getPath(), "-storepass", "secret", "-alias", "srv1",
				"-file", cer.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		StoreElement element = new StoreElement("certs", store.getPath(), "secret".toCharArray());
		KeystoreAccess ks = new KeystoreAccess(element);
		// Saving adds ca1, and certs_alias.txt is written beside certs.jceks, named after the
		// store file without its extension.
		ks.saveCert("ca1", ca.cert);
		File aliases = new File(tmp.getRoot(), "store/certs_alias.txt");
		// Two lines are expected: srv1 from keytool and ca1.
		assertEquals(2, Files.readAllLines(aliases.toPath()).size());

		KeystoreAccess reread = new KeystoreAccess(element);
		List<X509Certificate> found = new ArrayList<>();
		// ca.* is expected to match ca1 and not srv1.
		reread.searchCerts("ca.*", found);
		assertEquals(1, found.size());
		assertEquals(ca.cert, found.get(0));
		assertEquals(srv.cert, reread.loadCert("srv1"));
		// The delete changes the loaded store and rewrites the alias list, which then holds only
		// ca1.
		reread.deleteEntry("srv1");
		assertNull(reread.loadCert("srv1"));
		assertEquals("[ca1]", Files.readAllLines(aliases.toPath()).toString());
		// the file is written only by saveCert
		assertEquals(srv.cert, new KeystoreAccess(element).loadCert("srv1"));
		// a fresh instance loads the store before deleting
		new KeystoreAccess(element).deleteEntry("ca1");
		// Deleting ca1 from a store that still holds srv1 leaves the alias list with just srv1.
		assertEquals("[srv1]", Files.readAllLines(aliases.toPath()).toString());
	}

	/** A store that cannot be read gives a FileException that keeps its real cause. */
	@Test
	public void missingStoreKeepsCause() throws Exception {
		// absent.jceks does not exist, so the load fails when the store is read.
		KeystoreAccess ks = new KeystoreAccess(new StoreElement("x", new File(tmp.getRoot(), "absent.jceks").getPath(), "pw".toCharArray()));
		try {
			ks.loadCert("a");
			fail();
		} catch (FileException e) {
			// The cause is expected to be the FileNotFoundException for the missing file itself,
			// not a wrapping exception.
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}

	/** A store whose extension holds digits keeps its certificates: the alias list goes beside it. */
	@Test
	public void storeWithDigitsInItsExtension() throws Exception {
		TestPki ca = TestPki.issue("CN=CA Test,O=Test,C=FR", null, days(-1), days(30), 1, true, false);
		// With certs.p12, the alias list is expected at certs_alias.txt: the whole extension is
		// removed, digits included.
		StoreElement element = new StoreElement("certs", new File(tmp.getRoot(), "certs.p12").getPath(), "secret".toCharArray());
		new KeystoreAccess(element).saveCert("ca1", ca.cert);
		assertEquals("[ca1]", Files.readAllLines(new File(tmp.getRoot(), "certs_alias.txt").toPath()).toString());
		assertEquals(ca.cert, new KeystoreAccess(element).loadCert("ca1"));
	}
}
