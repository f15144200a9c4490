/*
 * Reads the date from a card reader. The reader number in argument 1 is mapped to its resource
 * name, and a configuration call writes its answer into the output memory zone. Zone 0 of that
 * zone is then sent back as one entry. On an ExceptionMelmevan, the error is logged and its remote
 * form is sent in place of the date.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVGestionConfig;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.serveur.Core;
import melmevan.util.ByteArray;

import java.util.ArrayList;

public class ComputeLireDate extends Compute {

	public ComputeLireDate() {

	}

	@Override
	public FieldSegment[] getFieldSegments() {
		// Segment layout of the request: the command, then the reader number, which is read back
		// as argument 1.
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR };
	}


	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) {

		try {
			Core.iMessage.showBallonTooltips("Lecture Date");

			// arg 1
			int lecteur = this.getLecteur(1);

			SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
			SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();

			// The caller is bound to both zones, so the native call leaves its output in memS,
			// where zone 0 is read back below.
			SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);

			String nomRessourceLecteur = GalssManager.getInstance().getLogicielName(lecteur);

			SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller, this.bCompDumpSSV);

			cfgCmd.lireDateLecteur(nomRessourceLecteur);

			byte rawDataPS[] = memS.getZone(0);

			ByteArray ba = new ByteArray(rawDataPS);

			lstSend.add(ba);

		}

		catch (ExceptionMelmevan e) {
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba = e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
		}

		return 0;
	}

}
