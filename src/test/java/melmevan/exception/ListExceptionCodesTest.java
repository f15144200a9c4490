package melmevan.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListExceptionCodesTest {

	@Test
	public void lookupByCodeOfRaisedException() throws ConceptionException {
		// DialogUtil.showException looks the LogInfo code up: the exception built for a rule code finds its rule
		ExceptionMelmevan e = ListExceptionCodes.SMG_MONTANT_AMO.createException("montant");
		assertEquals(ListExceptionCodes.SMG_MONTANT_AMO, ListExceptionCodes.getExceptionCodes(e.createLogInfo().getCode()));
		assertEquals(Integer.toHexString(new ParameterException("", 6000).getCode()), ListExceptionCodes.NABM_B20.toString());
		assertTrue(ListExceptionCodes.getExceptionCodes(new ParameterException("", 6000).getCode()).bypass());
		assertFalse(ListExceptionCodes.RPC_MONTANTPEC.bypass());
		// same low part, other category: no rule
		assertNull(ListExceptionCodes.getExceptionCodes(new FatalException("", null).getCode() | 8000));
		assertNull(ListExceptionCodes.getExceptionCodes(8000));
	}
}
