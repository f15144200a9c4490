/*
 * Handles a command that carries only the command field: it shows a tooltip, runs serial-port
 * reader detection, reloads the Galss configuration, and answers with one segment built from
 * "NBLEC|" and the reader count. Each detection result is written to the server log as an INFO
 * entry, and invalid results also log their exception. It always returns 0.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.communication.protocole.FieldSegment;
import melmevan.detection.COMLecteurDetect;
import melmevan.detection.COMLecteurResultat;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.serveur.Core;
import melmevan.util.ByteArray;

import java.util.ArrayList;

public class ComputeConfigLecteur extends Compute{

	public FieldSegment[] getFieldSegments(){

		return new FieldSegment[]{FieldSegment.COMMAND};

	}


	/**
	 * @param lstSend La liste des tableaux contenant les données envoyés au lecteur 
	 * @return 0
	 */
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		Core.iMessage.showBallonTooltips("Recherche de Lecteur");

		//detect de lecteur
		COMLecteurDetect lecteurDetect = new COMLecteurDetect();
		lecteurDetect.launch();

		//on recharge le fichier ini de configuration
		GalssManager.getInstance().reloadGalss();	                        		

		// This is read after reloadGalss, so the count reflects the configuration that was just
		// reloaded.
		int lecteur =GalssManager.getInstance().nblecteur();

		ByteArray ba = new ByteArray(new String[]{"NBLEC|",Integer.toString(lecteur)});
		lstSend.add(ba);

		for (COMLecteurResultat res:lecteurDetect.getLecteurResultats()){				                        			

			// Detection failures go only to the server log, and the reply still holds just the
			// count segment.
			if (!res.isValid()){                        				                        				
				ExceptionMelmevan e = res.getException();

				ServerCore.logfile.add(e.createLogInfo());
			}

			LogInfo infores = new LogInfo(0,res.getInfo(),LogInfo.Nature.INFO);

			ServerCore.logfile.add(infores);

		}                                                    		


		return 0;

	}


}
