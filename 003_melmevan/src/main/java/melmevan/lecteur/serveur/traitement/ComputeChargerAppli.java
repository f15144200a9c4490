package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroupWriter;
import melmevan.SSVFunction.SSVGestionConfig;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.serveur.Core;
import melmevan.util.ByteArray;

import java.util.ArrayList;
import java.util.List;

/*les méthodes appelé avec les différentes fonctionnalités SSV*/


public class ComputeChargerAppli extends Compute{	

	
	/**
	 * La séquence de blocs et les zones mémoire échangées avec la DLL
	 */
	SSVDataBlockSeq blockSeqIn;
	/**
	 * initMemEntree and initMemSortie set these fields for each call, and chargerApplication reads
	 * them, so the three must run in that order.
	 */
	SSVMemoryZoneNativeImplE memE;
	SSVMemoryZoneNativeImplS memS;

	public FieldSegment[] getFieldSegments(){

		return new FieldSegment[]{FieldSegment.COMMAND,FieldSegment.LECTEUR}; 
	}	        



	/**
	 * @param lstSend La liste des tableaux contenant les données envoyés au lecteur 
	 * @return 0
	 */
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		//on enleve le premier, les autres sont envoyés
		List<ByteArray> l = lstReceve.subList(1, lstReceve.size());	

		try{


			String op = "";

			Core.iMessage.showBallonTooltips("Charger Application " +op);

			boolean flag = false;

			//on récupère le lecteur 
			int lecteur = getLecteur(1);	

			//on initialise la mémoire en entrée
			initMemEntree(l);	

			//on initialise la memoire en sortie
			initMemSortie();

			//on appelle
			int retSSVCode = chargerApplication(lecteur);

			// The return code is only printed. On success nothing is added to lstSend and the
			// result is 0.
			Console.printSSV(Integer.toString(retSSVCode));

		}catch (ExceptionMelmevan e){                        	

			// Errors reach the client as a remote log segment in lstSend, and the result is still
			// 0.
			e.printStackTrace();

			//on log l'erreur
			ServerCore.logfile.add(e.createLogInfo());

			ByteArray ba=e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);

			return 0;

		}finally {
			// The tooltip is cleared in every case, including after an error.
			if (Core.iMessage != null){					
				Core.iMessage.showBallonTooltips("");					
			}	
		}

		//on retourne le resultat
		return 0;				

	}
	/**                        	         
	 * @param l La liste des tableaux contenant les données envoyés au lecteur 
	 * on initialise la mémoire entrée
	 * @throws ExceptionMelmevan
	 */
	private byte[] initMemEntree(List<ByteArray> l) throws ExceptionMelmevan {                        	      	   

		blockSeqIn = new SSVDataBlockSeq();
		//on construit le bloc qu'on envoi
		SSVDataBlockSeq.SSVDataBlock newBlock = blockSeqIn.addNewBlock();
		//on ajoute un bloc au buffer de la memoire

		//on va décoder le binaire

		int NUM_GRP= 51;

		SSVDataGroupWriter writer = new SSVDataGroupWriter(NUM_GRP);                           	

		// Only the last two fields are used. "a|b|c" gives version b and decodes c as base64.
		// Fewer than two fields throws ArrayIndexOutOfBoundsException.
		ByteArray[] fields = l.get(0).split((byte)'|');

		int length = fields.length;

		String version = fields[length-2].convertToString();
		String str = fields[length-1].convertToString();	
		ByteArray buf = new ByteArray(str).decodeBase64();

		// Field order is application type, version, then payload.
		writer.addField(SSVGestionConfig.TypeApplication.CHARGER_AUTRE.getBytes());	                        	       
		writer.addField(version.getBytes());
		writer.addField(buf.getBytes());

		writer.writeDataBlock(newBlock);


		byte[] rawSSVData = blockSeqIn.writeData();

		// The input zone is exactly the size of the serialized block, in a single zone.
		int capE =rawSSVData.length; 
		int nbZoneE =1;

		memE = new SSVMemoryZoneNativeImplE(capE);                        	    

		memE.prepare(nbZoneE);
		memE.attachZone(rawSSVData);

		return rawSSVData;

	}

	
	private void initMemSortie() {
		memS = new SSVMemoryZoneNativeImplS();			
	}


	private int chargerApplication(int lecteur) throws ExceptionMelmevan {

		// This overwrites the field on every call.
		nomRessourceLecteur = GalssManager.getInstance().getLogicielName(lecteur);

		//on appelle la fonction de chargement vers la DLL
		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);

		boolean bDumpConfig = true;
		SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller, bDumpConfig);

		return cfgCmd.chargerAppli(nomRessourceLecteur);

	}	                        	
	/**
	 * Le nom du lecteur
	 */
	String nomRessourceLecteur = "";

}
