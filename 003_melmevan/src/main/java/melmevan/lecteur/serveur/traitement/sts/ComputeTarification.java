/*
 * Handles the pricing command. It encodes the fields after the command with the Bin64 group writer
 * into one SSV input zone, calls the native STS pricing service with the call motif, and builds
 * the reply from output zone 0. It follows the same sequence as the assistance command but passes
 * true as the conversion flag to buildLst. The tooltip set at entry is not cleared anywhere in
 * this class.
 */
package melmevan.lecteur.serveur.traitement.sts;

import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroupWriter;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.STSFunction.STSCaller;
import melmevan.STSFunction.STSCallerNativeImpl;
import melmevan.STSFunction.STSServices;
import melmevan.communication.protocole.FieldSegment;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.traitement.Compute;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * target commande "Tarification".
 */
  public class ComputeTarification extends Compute{
    @Override
    public FieldSegment [] getFieldSegments() {
        // Only the motif follows the command; it is read below as argument 1.
        return new FieldSegment []{FieldSegment.COMMAND,FieldSegment.MOTIFAPPEL};
    }
        
	@Override
    protected int internalTraitement(ArrayList<ByteArray> lstSend ) throws ExceptionMelmevan {
        Core.iMessage.showBallonTooltips("TarificationSTS");
        List<ByteArray> l	=	lstReceve.subList(1, lstReceve.size());
        ListGroupData x = new SSVUtil().conversion(l);
        printGroupDataIn(x);
        this.motifAppel= this.getArgument(1);
        // There is no try block here, unlike ComputeAssistance. An ExceptionMelmevan from encoding
        // or the native call propagates out of internalTraitement.
        initMemEntree(l);
        initMemSortie();
        /**Appel au service de tarification */
        int retSSVCode=this.tarificationSTS();
        
        // Printing of the return code and raw output depends only on Console.DEBUG; neither print
        // changes the reply.
        if (Console.DEBUG)
            Console.printSSV( Integer.toString(retSSVCode));
        byte[] rawData = this.memS.getZone(0);
       
        if (Console.DEBUG)
        	Console.printCommunication("raw:" + new ByteArray(rawData).convertToString());
		boolean convertBin = true;
		blog=true;
		// Passes true, where the assistance command passes false.
		buildLst(lstSend,rawData,convertBin);
		return 0;
    }

    private int tarificationSTS() throws ExceptionMelmevan{
        STSCaller jnicaller= new STSCallerNativeImpl( memE,  memS );
        boolean bDumpConfig=true;
        STSServices tarificationCmd = new STSServices( this.motifAppel, jnicaller, bDumpConfig );
        return 	tarificationCmd.tarification();
    }

    List<SSVDataGroupWriter> lstwriter;
    SSVDataBlockSeq	blockSeqIn;

    private byte[] initMemEntree(List<ByteArray> l) throws ExceptionMelmevan {
        blockSeqIn	= new SSVDataBlockSeq();
        // Uses the Bin64 variant of the group writer. The input zone is then sized from the
        // resulting bytes: one zone exactly as large as rawSSVData.
        lstwriter	= SSVDataGroupWriter.writeGroupSeqBin64(blockSeqIn, l );
        byte[] rawSSVData = blockSeqIn.writeData();
        int capE = rawSSVData.length;
        int nbZoneE=1;
        memE = new SSVMemoryZoneNativeImplE(capE);
        memE.prepare(nbZoneE);

        memE.attachZone(rawSSVData);
        return rawSSVData;
    }

    private void initMemSortie() {
        memS= new SSVMemoryZoneNativeImplS();
    }

    String 					  motifAppel="";
    SSVMemoryZoneNativeImplE  memE;
    SSVMemoryZoneNativeImplS  memS;
}
