package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVGestionConfig;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;

/*Les données entrantes et sortantes seront relié à la taille des lecteurs*/

public class ComputeConfig extends Compute{
	
	public FieldSegment[] getFieldSegments(){

		return new FieldSegment[]{FieldSegment.COMMAND};

	}

	
	/**
	 * @param lstSend La liste des tableaux contenant les données envoyés au lecteur 
	 * @return 0
	 */
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		// Fresh zones are created for each request, so calls share no native memory.
		SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();		
		SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();

		try{

			//on appelle la fonction de lecture de la DLL
			SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);

			SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller, bCompDumpSSV);

			int retSSVCode = cfgCmd.lireConfig();

			// Zone 0 may be null, and the configuration is parsed only when it is present.
			byte[] rawConfigInfo = memS.getZone(0);

			if (rawConfigInfo != null){

				buildLst(lstSend,rawConfigInfo);

			}

			// On a non-zero code, any configuration groups go first and the error log segment
			// last.
			if (retSSVCode != 0){

				ByteArray ba=cfgCmd.getExceptionMelmevan().createLogInfo().writeRemoteLog();
				lstSend.add(ba);

			}

			return 0;

		}catch (ExceptionMelmevan e){				

			// The configuration is still sent when zone 0 is non-empty, followed by the error. The
			// result is always 0, and errors travel only inside lstSend.
			System.err.println(e);		

			//on a quand même les données de configuration
			byte[] rawConfigInfo = memS.getZone(0);

			if (rawConfigInfo != null && rawConfigInfo.length != 0){

				buildLst(lstSend,rawConfigInfo);

				ByteArray ba=e.createLogInfo().writeRemoteLog();
				lstSend.add(ba);

				/*on a un message d'erreur mais aussi la configuration */
				return 0;
			}

			ByteArray ba=e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);                        

			return 0;
		}


	}


	/**
	 * Same DLL read as internalTraitement, but returned locally. A non-zero code is only printed.
	 * If zone 0 is null, an empty list goes to conversion.
	 */
	public ListGroupData rawConfig() throws ExceptionMelmevan {

		SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
		SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();		

		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);		
		SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller, bCompDumpSSV);

		int retSSVCode = cfgCmd.lireConfig();

		Console.printSSV(Integer.toString(retSSVCode));

		byte[] rawConfigInfo = memS.getZone(0);

		//init liste Envoi
		ArrayList<ByteArray> lstSend = new ArrayList<ByteArray>();

		if (rawConfigInfo != null){

			buildLst(lstSend,rawConfigInfo);

		}


		return new SSVUtil().conversion(lstSend);

	}


}
