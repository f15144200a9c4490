/*
 * Answers a reader-count request by reading nbcanaux from the configuration held by GalssManager
 * and replying with one item built from "NBLEC|" and that number.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.serveur.Core;
import melmevan.structure.GalssINI;
import melmevan.util.ByteArray;

import java.util.ArrayList;

public class ComputeLecteur extends Compute {
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[]{FieldSegment.COMMAND};
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		Core.iMessage.showBallonTooltips("Nombre de Lecteur");
		GalssINI galss =  GalssManager.getInstance().getGalSSini(); 
		ByteArray ba = new ByteArray(new String[]{"NBLEC|", Integer.toString(galss.nbcanaux)});
		lstSend.add(ba);
		return 0;
	}
}
