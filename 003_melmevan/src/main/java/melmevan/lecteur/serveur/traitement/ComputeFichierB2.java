/*
 * Formats a file through the native library with no card reader. The only expected field is the
 * command, and every received item after it becomes input. internalTraitement fills a single-zone
 * input memory and creates an output zone. formaterFichier then runs through
 * SSVDataAccessNoLecteur, and a non-null first output zone is turned into the reply. Errors are
 * reported as a remote log entry appended to the reply.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVDataAccessNoLecteur;
import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroup;
import melmevan.SSVFunction.SSVDataGroupWriter;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.serveur.Core;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;
import java.util.List;

public class ComputeFichierB2 extends Compute {
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		// Everything after the command item is data; l is a view over lstReceve.
		List<ByteArray> l = this.lstReceve.subList(1, this.lstReceve.size());
		ListGroupData x = new SSVUtil().conversion(l);
		printGroupDataIn(x);
		try {
			String op = "";
			Core.iMessage.showBallonTooltips("Formater B2:" + op);
			boolean flag = false;
			// Both zones must exist before formaterFichier, which binds the native caller to memE
			// and memS.
			initMemEntree(l);
			initMemSortie();
			int retSSVCode = formaterFichier();
			if (Console.DEBUG)
				Console.printSSV(Integer.toString(retSSVCode));
			byte[] rawData = this.memS.getZone(0);
			// A null first output zone leaves the reply without data.
			if (rawData != null) {
				if (Console.DEBUG)
					Console.printCommunication("raw:" + new ByteArray(rawData).convertToString());
				boolean convertBin = true;
				this.blog = true;
				buildLst(lstSend, rawData, convertBin);
			}
		} catch (ExceptionMelmevan e) {
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba = e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
			SSVDataGroup.printFields(this.lstwriter);
		} finally {
			if (Core.iMessage != null) {
				Core.iMessage.showBallonTooltips("");
			}
		}
		return 0;
	}

	List<SSVDataGroupWriter> lstwriter;
	SSVDataBlockSeq blockSeqIn;
	SSVMemoryZoneNativeImplE memE;
	SSVMemoryZoneNativeImplS memS;

	/**
	 * Serializes the data items with writeGroupSeq and attaches them as the one input zone, sized
	 * exactly to the serialized byte count.
	 */
	private byte[] initMemEntree(List<ByteArray> l) throws ExceptionMelmevan {
		this.blockSeqIn = new SSVDataBlockSeq();
		this.lstwriter = SSVDataGroupWriter.writeGroupSeq(this.blockSeqIn, l);
		byte[] rawSSVData = this.blockSeqIn.writeData();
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

	// No card reader is involved: resource names stay empty
	private int formaterFichier() throws ExceptionMelmevan {
		String nomRessourceLecteur = "";
		String nomRessourcePS = "";
		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);
		boolean bDumpConfig = true;
		SSVDataAccessNoLecteur formaterCmd = new SSVDataAccessNoLecteur(nomRessourcePS, nomRessourceLecteur, jnicaller,
				bDumpConfig);
		// The result code is only printed in debug mode by the caller; the output comes from memS.
		return formaterCmd.formaterFichier();
	}
}
