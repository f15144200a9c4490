package melmevan.lecteur.assertion.create;

import static org.junit.Assert.*;

import melmevan.tlsi.assertion.ContexteAssertion;
import melmevan.tlsi.assertion.ExtractCPS;
import melmevan.tlsi.pkcs11.CpsToken;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class AssertionPSFactoryTest {

	@BeforeClass
	public static void token() throws Exception {
		CpsToken.init();
	}

	@Test
	public void signedAssertion() throws Exception {
		ContexteAssertion ctx = LecteurAssertionManager.getInstance().registerVersionClient("INS");
		AssertionPSFactory f = new AssertionPSFactory();
		ExtractCPS cps = new ExtractCPS("0", "31", "076543214", "01");
		cps.setContexteAssertion(ctx);
		ArrayList<ByteArray> out = new ArrayList<ByteArray>();
		f.createAssertion("U", "INS", cps, "CPS1", "1234", out);
		ByteArray[] seg = out.get(0).split((byte) '|');
		System.out.println(out.get(0).convertToString());
		ByteArray xml = melmevan.util.AssertionUtil.extractAssertionData(seg);
		System.out.println(xml.convertToString());
		CpsToken.verify(xml);
	}
}
