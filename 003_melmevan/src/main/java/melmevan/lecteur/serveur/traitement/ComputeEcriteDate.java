/*
 * Sets the date of a reader. The command, reader and date fields are read: the reader number comes
 * from field 1, and the date comes from field 2 or, when that field is absent, from the current
 * timestamp. The date is copied into a zero-terminated input zone, majDateLecteur is called with
 * the reader's resource name, and output zone 0 is returned as the reply. An ExceptionMelmevan is
 * logged and its remote-log form is sent instead. It always returns 0.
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
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;

import java.util.ArrayList;

/*les méthodes appelé avec les différentes fonctionnalités SSV*/


public class ComputeEcriteDate extends Compute{

	public FieldSegment[] getFieldSegments(){

		return new FieldSegment[]{FieldSegment.COMMAND,FieldSegment.LECTEUR,FieldSegment.DATE}; 
	}	
	/**
	 * @param lstSend La liste des tableaux contenant les données envoyés au lecteur 
	 * @return 0
	 */
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {


		try{

			Core.iMessage.showBallonTooltips("Mise à jour Date");

			//on récupère le lecteur 
			int lecteur = getLecteur(1);	

			//on construit la date
			String currentDate = getDate(2,TimeManager.FORMAT_DATE_HM);

			//construction de la mémoire
			int capE =currentDate.length()+1; 
			// One extra byte is kept so the last byte stays 0 as a terminator; for example, a
			// 12-character date gives a 13-byte buffer with bufE[12] = 0.
			byte[] bufE = new byte[capE];

			System.arraycopy(currentDate.getBytes(), 0, bufE, 0, currentDate.length());
			bufE[capE-1] = 0;	                             

			//on va parler Jni
			SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE(capE);
			int nbZoneE =1;

			memE.prepare(nbZoneE);
			memE.attachZone(bufE);

			SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();

			SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);


			String nomRessourceLecteur = GalssManager.getInstance().getLogicielName(lecteur);


			SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller, bCompDumpSSV);

			cfgCmd.majDateLecteur(nomRessourceLecteur);


			// The reply is built from output zone 0 whatever code majDateLecteur returns.
			byte[] rawDataPS = memS.getZone(0);

			ByteArray ba = new ByteArray(rawDataPS);

			lstSend.add(ba);

		}catch (ExceptionMelmevan e){                        	

			//log
			ServerCore.logfile.add(e.createLogInfo());

			// The error goes both to the local log and, as a remote-log segment, into the reply,
			// so the caller still gets an answer.
			ByteArray ba=e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);

		}

		return 0;

	}

}
