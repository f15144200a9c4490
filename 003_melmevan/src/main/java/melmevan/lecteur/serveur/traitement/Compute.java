package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroupReader;
import melmevan.communication.protocole.CommunCompute;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.LogFile;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.version.VersionFSV;
import melmevan.time.TimeFormat;
import melmevan.util.ByteArray;
import melmevan.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/*fichier utiliser pour calculer les differents traitements et configurer les lecteur 
 * pour une utilisation plus spécifique SSV*/

public abstract class Compute extends CommunCompute<Object>{

	/**
	 * DUMP LOG SSV
	 */
	protected static boolean bCompDumpSSV = true;
	/**
	 * DUMP  STS
	 */
	protected static boolean bCompDumpSTS = true;
	//TODO mettre en ini

	/**
	 * afficher des logs 
	 */
	protected boolean blog = false;		

	/**
	 * An index beyond barray gives reader 1 by default. A value that is present is parsed, so
	 * non-numeric text throws NumberFormatException, and it is then checked by GalssManager.
	 */
	public int getLecteur(int indice) throws ExceptionMelmevan{	
		if (indice<barray.length){
			// sinon  on renvoi le lecteur
			int lecteur=  Integer.parseInt(barray[indice].convertToString());
			GalssManager.getInstance().checkLecteur(lecteur);
			return lecteur;		
		}else{
			return 1;
			/*
			 * retourne 1 
			 */
		}

	}

	/**
	 * A missing element and the value 0 both return 0 without a check. A negative value is checked
	 * by its opposite but returned with its sign, so "-2" checks reader 2 and returns -2.
	 */
	public int getLecteur2(int indice) throws ExceptionMelmevan, NumberFormatException{	

		ByteArray byteArray = ObjectUtil.get(indice, barray);

		if (byteArray != null){			
			// sinon  on renvoi le lecteur
			int lecteur= Integer.parseInt(byteArray.convertToString());

			if (lecteur == 0 ){
				return 0;
			}

			if (lecteur < 0 ){
				GalssManager.getInstance().checkLecteur(-lecteur);
			}else{
				GalssManager.getInstance().checkLecteur(lecteur);

			}

			return lecteur;		
		}else{
			return 0;
		}

	}	

	/**
	 * A date present at index i is returned as received, and the result of the parse call is not
	 * kept. Without it, the current timestamp in tf's format is used.
	 */
	public String getDate(int i, TimeFormat tf) throws ExceptionMelmevan{	

		//on construit la date
		String currentDate = null;

		//soit la date est passé et on s'en sert
		if (barray.length>i){
			//TODO gérer  cela                             		
			currentDate = barray[i].convertToString(); 
			tf.getDateFormTimeStamps(currentDate);                             	

		}else{
			//soit on la construit nous même
			currentDate= tf.currentTimeStamp();
		}              
		return currentDate;
	}        

	/**
	 * Permet de créé le premier tableau de destination
	 * @param lstSend La liste des tableaux contenant les données envoyés au lecteur 
	 * @param rawDataPS Les données reçu de la DLL
	 * @return les données reçues de la DLL
	 * @throws ExceptionMelmevan Levé en cas d'erreur
	 */
	protected ByteArray buildLst(ArrayList<ByteArray> lstSend, byte[] rawDataPS) throws ExceptionMelmevan {	

		return buildLst(lstSend,rawDataPS,false);

	}

	/**
	 * @param lstSend La liste des tableaux contenant les données envoyés au lecteur 
	 * @param rawDataPS Les données reçu de la DLL
	 * @param convertbin
	 * @return les données reçues de la DLL
	 * @throws ExceptionMelmevan Levé en cas d'erreur
	 */
	protected ByteArray buildLst(ArrayList<ByteArray> lstSend, byte[] rawDataPS, boolean convertbin) throws ExceptionMelmevan {	

		//on parse le fichier
		ByteArray ba = new ByteArray(rawDataPS);

		// ba and blockSeq wrap the same rawDataPS. The returned ByteArray is the raw data, not the
		// groups. Each group adds one segment to lstSend, in the order it was read.
		SSVDataBlockSeq blockSeq = new SSVDataBlockSeq();
		blockSeq.attach(rawDataPS);	

		int TailleDonnees =rawDataPS.length; 

		//on parse linefichier
		SSVDataGroupReader.setFillMaxOcc(false);

		List<SSVDataGroupReader> ssvGroups= SSVDataGroupReader.readGroupSeq(blockSeq, TailleDonnees);					

		Console.printCommunication("");

		for(SSVDataGroupReader grp : ssvGroups) {	                        	

			// Logging goes to ServerCore.logfile2. The text is printed to the console only when
			// Console.DEBUG is set.
			if(blog){
				//on log ce que l'on lit
				LogFile lf = ServerCore.logfile2;

				String s=grp.getLogString();
				if(Console.DEBUG){
					Console.printCommunication(s);
				}	

				IDump dump = lf.createLogDump("Information Bloc");
				dump.dumpBinary(new ByteArray(s),null);

			}


			ByteArray segment = new ByteArray();

			grp.setConvertBinary(convertbin);
			grp.writeDataSegment(segment);

			lstSend.add(segment);
		}

		return ba;				

	}

	public VersionFSV getVersionFSV(){

		return VersionFSV.getInstance();
	}	

	/**
	 * Permet de sélectionner le lecteur depuis l'interface graphique
	 * @param paramPS les paramètres du lecteur
	 * @param nomOperation le nom de l'opération
	 * @param bFTL boolean de contrôle
	 * @return ParamLecture
	 */
	protected ParamLecteur lecteurUI(ParamLecteur paramPS, String nomOperation,
			boolean bFTL) {

		// Needs Core.iMessage, which Core.run sets.
		return Core.iMessage.getLecteur(paramPS,nomOperation,bFTL);		
	}                     	 


	/**
	 * Set through setReceveList before internalTraitement, which reads it.
	 */
	protected ArrayList<ByteArray> lstReceve=null;

	public void setReceveList(ArrayList<ByteArray> lstReceve2) {
		lstReceve = lstReceve2;		
	}

}
