/*
 * Reads the available STS version through the native caller and copies the output zone into the
 * reply list. It adds a remote log entry when the service reports a non-zero code or throws. Every
 * path returns 0, so failures reach the client only through lstSend.
 */
package melmevan.lecteur.serveur.traitement.sts;

import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.STSFunction.STSCaller;
import melmevan.STSFunction.STSCallerNativeImpl;
import melmevan.STSFunction.STSLireVersion;
import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.serveur.traitement.Compute;
import melmevan.util.ByteArray;

import java.util.ArrayList;

/**
 * <b><i> service de lecture de la version STS.</i></b>
 * 
 */
public class ComputeLireVersion extends Compute{

    @Override
    public FieldSegment [] getFieldSegments() {
        return new FieldSegment []{FieldSegment.COMMAND};
    }
    
    @Override
    protected int internalTraitement(ArrayList<ByteArray> lstSend ) throws ExceptionMelmevan {
		// Lire version de STS diponible pour ce composatnt de lecteur
		SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
		SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();
		try {

			STSCaller jnicaller= new STSCallerNativeImpl( memE,  memS );
			STSLireVersion cfgCmd = new STSLireVersion( jnicaller, bCompDumpSTS );
			int retSTSCode=cfgCmd.lireVersion();
			byte[] rawConfigInfo = memS.getZone(0);
			
			// A null output zone adds nothing here; an error entry may still follow below.
			if (rawConfigInfo!=null ) {	
				this.buildLst(lstSend,rawConfigInfo);
			}
			
			if (retSTSCode!=0 )
				lstSend.add(cfgCmd.getExceptionMelmevan().createLogInfo().writeRemoteLog());
		} catch (ExceptionMelmevan e) {
			System.err.println(e);
			// Partial output is still sent before the error entry, but only when the zone is
			// non-null and non-empty.
			byte[] rawConfigInfo = memS.getZone(0);
			if ((rawConfigInfo!=null )	&& (rawConfigInfo.length!=0) ) {
				this.buildLst(lstSend,rawConfigInfo);
				ByteArray ba = e.createLogInfo().writeRemoteLog();
				lstSend.add(ba);
				return 0;
			} else {
				ByteArray ba = e.createLogInfo().writeRemoteLog();
				lstSend.add(ba);
				return 0;
				
			}
		}
		return 0;

    }

}
