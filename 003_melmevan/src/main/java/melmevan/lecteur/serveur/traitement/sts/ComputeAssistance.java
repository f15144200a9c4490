/*
 * Handles the assistance command. It re-encodes the received fields after the command into one SSV
 * input zone, calls the native STS assistance service with the call motif and scope, and turns
 * output zone 0 into reply segments in lstSend. internalTraitement drives the sequence.
 * initMemEntree and initMemSortie must run before assistanceSTS, because the native caller is
 * built from the memE and memS fields they fill. STS errors are logged locally and sent back as a
 * remote log entry, and the method returns 0 either way.
 */
package melmevan.lecteur.serveur.traitement.sts;

import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroup;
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
import melmevan.lecteur.serveur.traitement.ServerCore;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * target commande "Assistance".
 */
public class ComputeAssistance extends Compute {
    @Override
    public FieldSegment [] getFieldSegments() {
        // The order here mirrors the getArgument indices read below: 1 is the motif, 2 the scope,
        // 3 the table.
        return new FieldSegment []{FieldSegment.COMMAND, FieldSegment.MOTIFAPPEL, FieldSegment.PORTEEAPPEL, FieldSegment.TABLESTS};
    }

    @Override
    protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
        Core.iMessage.showBallonTooltips("AssistanceSTS");
        // Element 0 is dropped, so only the fields after the command are encoded and passed to the
        // native service.
        List<ByteArray> l = lstReceve.subList(1, lstReceve.size());
        ListGroupData x = new SSVUtil().conversion(l);
        printGroupDataIn(x);
        this.motifAppel = getArgument(1);
        this.porteeAppel = getArgument(2);
        this.tableSTS = getArgument(3);

        try {
            initMemEntree(l);
            initMemSortie();
            /** Appel au service d'assistance */
            int retSSVCode = assistanceSTS();
            Console.printSTS(Integer.toString(retSSVCode));
            // Only zone 0 of the output memory is read; the service return code is printed but
            // does not change what is sent.
            byte[] rawData = this.memS.getZone(0);
            Console.printCommunication("raw:" + new ByteArray(rawData).convertToString());
            boolean convertBin = false;
            blog=true;
            buildLst(lstSend, rawData, convertBin);
            return 0;
        } catch (ExceptionMelmevan e) {
            e.printStackTrace();
            ServerCore.logfile.add(e.createLogInfo());
            ByteArray ba = e.createLogInfo().writeRemoteLog();
            lstSend.add(ba);
            SSVDataGroup.printFields(this.lstwriter);
            return 0;
        } finally {
        	// Clears the tooltip shown at entry, on success and failure alike.
        	if (Core.iMessage!=null)
        		Core.iMessage.showBallonTooltips("");
        }
    }

    private int assistanceSTS() throws ExceptionMelmevan {
        STSCaller jnicaller = new STSCallerNativeImpl(this.memE, this.memS);
        boolean bDumpConfig = true;
        STSServices assistanceCmd = new STSServices(this.motifAppel, jnicaller, bDumpConfig);
        return assistanceCmd.assistance(this.porteeAppel);
    }

    List<SSVDataGroupWriter> lstwriter;
    SSVDataBlockSeq	blockSeqIn;

    /**
     * Capacity equals the encoded byte length, so the single prepared zone holds exactly
     * rawSSVData; the caller ignores the returned bytes.
     */
    private byte[] initMemEntree(List<ByteArray> l) throws ExceptionMelmevan {
        blockSeqIn = new SSVDataBlockSeq();
        lstwriter = SSVDataGroupWriter.writeGroupSeq(blockSeqIn, l);
        byte[] rawSSVData = blockSeqIn.writeData();
        int capE = rawSSVData.length;
        int nbZoneE = 1;
        this.memE = new SSVMemoryZoneNativeImplE(capE);
        this.memE.prepare(nbZoneE);
        this.memE.attachZone(rawSSVData);
        return rawSSVData;
    }

    private void initMemSortie() {
        this.memS = new SSVMemoryZoneNativeImplS();
    }

    String 					motifAppel="";

    String 					porteeAppel="";

    String 					tableSTS="";

    SSVMemoryZoneNativeImplE 	memE;

    SSVMemoryZoneNativeImplS 	memS;
}
