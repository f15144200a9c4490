/*
 * Answers a property request: argument 1 names the property, and ExportProperties.export writes
 * its reply entries into lstSend.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.communication.protocole.FieldSegment;
import melmevan.core.property.ExportProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;

import java.util.ArrayList;

public class ComputeSysProp extends Compute {

	public ComputeSysProp() {

	}

	@Override
	public FieldSegment[] getFieldSegments() {
		// The second segment carries the property name, which is read as argument 1.
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.PROPERTY };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		String prop=this.getArgument(1);

		ExportProperties export=new ExportProperties();

		export.export(prop,lstSend);

		return 0;
	}
}
