/*
 * Answers a version command with one entry holding the implementation version string from the
 * manifest, obtained by calling getImplementationVersionString with an empty string.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.communication.protocole.FieldSegment;
import melmevan.core.ManifestUpdate;
import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;

import java.util.ArrayList;

public class ComputeVersion extends Compute {

	public ComputeVersion() {

	}

	@Override
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		lstSend.add(new ByteArray( ManifestUpdate.getImplementationVersionString("")));
		return 0;
	}

}
