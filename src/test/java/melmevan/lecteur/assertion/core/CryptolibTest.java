/*
 * Runs TestCryptolibCPS against the token that CpsToken.init sets up once for the class. One test
 * checks that the cryptolib named in assertion.ini initialises and that send reports four lines.
 * The other swaps in a library that does not exist and expects a FileException that names
 * assertion.ini.
 */
package melmevan.lecteur.assertion.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import melmevan.core.launch.DLLModule;
import melmevan.exception.FileException;
import melmevan.lecteur.assertion.test.TestCryptolibCPS;
import melmevan.tlsi.pkcs11.CpsToken;
import melmevan.tlsi.pkcs11.Pkcs11Manager;
import melmevan.util.ByteArray;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TestCryptolibCPS against the token: the CPS cryptolib of assertion.ini loads; a library that is not there is a
 * file error of assertion.ini.
 */
public class CryptolibTest {

	@BeforeClass
	public static void token() throws Exception {
		CpsToken.init();
	}

	@Test
	public void checksTheCardLibrary() throws Exception {
		TestCryptolibCPS test = new TestCryptolibCPS();
		test.exportLibInfo();
		assertTrue(test.checkInitialisation());
		ArrayList<ByteArray> out = new ArrayList<ByteArray>();
		test.send(out);
		// The four lines begin with the library name and end with the initialisation status.
		assertEquals(4, out.size());
		assertEquals("LibName=libsofthsm2.so", out.get(0).convertToString());
		assertEquals("Initialisation=OK", out.get(3).convertToString());
	}

	@Test
	public void missingLibraryIsAnIniFileError() throws Exception {
		AssertionIni ini = AssertionIniManager.getInstance().getAssertionIni();
		DLLModule cps = ini.cryptolibCPS;
		// This replaces the module on the shared ini object. The finally block puts back the
		// original, so later tests see the real library.
		ini.cryptolibCPS = new DLLModule("CRYPTOLIB_CPS", "1", "absente.so", "/usr/lib/softhsm");
		// Open PKCS#11 state is closed first, so the check works from the swapped-in module.
		Pkcs11Manager.getInstance().closeAll();
		try {
			new TestCryptolibCPS().checkInitialisation();
			fail();
		} catch (FileException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("assertion.ini"));
		} finally {
			ini.cryptolibCPS = cps;
		}
	}
}
