/*
 * Requests a module-level restart, guarded the same way as quit. The quit property must be
 * enabled, and argument 1 must equal the configured start code unless none is set. A mismatch only
 * prints a refusal. No reply entry is added in either case.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.communication.protocole.FieldSegment;
import melmevan.core.launch.ILaunchMessage;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.serveur.Core;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.util.ArrayList;

public class ComputeRestart extends Compute {

	public ComputeRestart() {
	}

	@Override
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.QUITCODE };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		if (MyProperties.getPropertyQuit()) {
			String code = MyProperties.getPropertyStartCode();
			String rcode = this.getArgument(1);
			if (StringUtils.isEmpty(code) || code.equals(rcode)) {
				System.err.println("SignalRestart");
				// The restart level passed here is EXIT_LEVEL.MODULE.
				Core.iMessage.signalRestart(ILaunchMessage.EXIT_LEVEL.MODULE);
			} else {
				System.err.println("Refuser");
			}
		}
		return 0;
	}

}
