/*
 * Handles TESTCRYPTOLIB by exporting the library information and checking its initialisation. The
 * results are added to the reply in the finally block, so they are sent even when a check throws,
 * and the exception then reaches the caller.
 */
package melmevan.lecteur.serveur.traitement.assertion;

import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.test.TestCryptolibCPS;
import melmevan.lecteur.serveur.traitement.Compute;
import melmevan.util.ByteArray;

import java.util.ArrayList;

public class ComputeTestCryptoLib extends Compute{

	@Override
	public FieldSegment[] getFieldSegments()
	{
		return new FieldSegment[] { FieldSegment.COMMAND,  
				new FieldSegment("RUF",false)
		};
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		TestCryptolibCPS test = new TestCryptolibCPS();
		try {
			test.exportLibInfo();
			test.checkInitialisation();
			
		}finally{
			test.send(lstSend);
		}
		return 0;
	}

}
