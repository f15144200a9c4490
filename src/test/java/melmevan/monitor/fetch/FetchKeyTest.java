/*
 * Saves a password under the alias smtp with one FetchKey and reads it back with another over the
 * same StoreElement. The key store file must be created at the store path with .jks appended.
 */
package melmevan.monitor.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FetchKeyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sans emplacement, le magasin &lt;store&gt;.jks ouvert est celui qui est enregistre puis relu. */
	@Test
	public void savesToStoreItOpened() throws Exception {
		String store = new File(tmp.getRoot(), "update").getPath();
		StoreElement se = new StoreElement(store, "", "secret".toCharArray());
		new FetchKey(tmp.getRoot().getPath(), se, false).save("smtp", "motdepasse".toCharArray());
		assertTrue(new File(store + ".jks").isFile());
		assertEquals("motdepasse", new String(new FetchKey(tmp.getRoot().getPath(), se, true).load("smtp")));
	}
}
