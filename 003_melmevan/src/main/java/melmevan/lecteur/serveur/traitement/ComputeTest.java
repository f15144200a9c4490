/*
 * Runs the reader tests and answers with a single entry. The entry is TEST followed by |E and each
 * report's status text, in report order; with no reports it is just TEST.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.TestLecteur;
import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

public class ComputeTest extends Compute {

	public ComputeTest() {
	}

	@Override
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		TestLecteur testLecteur = new TestLecteur();

		List<melmevan.SSVFunction.TestLecteur.Rapport> lst = testLecteur.testLecteurs();
		ByteArray byteArray = new ByteArray("TEST");
		for (melmevan.SSVFunction.TestLecteur.Rapport r : lst) {
			// Example: two reports with statuses A and B give TEST|EA|EB.
			byteArray.append(new byte[] { '|', 'E' });
			byteArray.append(r.getStatus().toString());
		}

		lstSend.add(byteArray);

		return 0;
	}

}
