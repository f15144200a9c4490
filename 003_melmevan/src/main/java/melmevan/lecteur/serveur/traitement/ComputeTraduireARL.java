/*
 * Translates an ARL with the native SSV library, without a reader. The received entries after the
 * command are encoded as a block sequence into one input memory zone. traduireARL then runs with
 * empty resource names, and output zone 0, when present, is built into the reply with binary
 * conversion. The fields carry state between these steps, so initMemEntree and initMemSortie must
 * run before traduireARL. On an ExceptionMelmevan, the remote log is sent and the written groups
 * are printed.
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

public class ComputeTraduireARL extends Compute {

	public ComputeTraduireARL() {
	}

	@Override
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND };
	}

	/**
	 * Writers from the last input encoding, kept so the catch block can print the fields that were
	 * sent.
	 */
	List<SSVDataGroupWriter> lstwriter;

	SSVDataBlockSeq blockSeqIn;

	SSVMemoryZoneNativeImplE memE;

	SSVMemoryZoneNativeImplS memS;

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {

		// Entry 0 of the received list is the command; only the later entries are the data to
		// translate.
		List<ByteArray> l = lstReceve.subList(1, lstReceve.size());

		ListGroupData x = new SSVUtil().conversion(l);

		printGroupDataIn(x);

		try {
			String op = "";

			Core.iMessage.showBallonTooltips("Traduire ARL:" + op);

			boolean flag = false;

			byte rawData[] = null;

			this.initMemEntree(l);
			this.initMemSortie();

			int retSSVCode = this.traduireARL();

			if (Console.DEBUG) {

				Console.printSSV(Integer.toString(retSSVCode));

			}

			// When zone 0 is null, nothing is added to lstSend.
			rawData = memS.getZone(0);

			if (rawData != null) {
				if (Console.DEBUG) {

					Console.printCommunication("raw:" + new ByteArray(rawData).convertToString());
				}
				boolean convertBin = true;

				blog = true;

				this.buildLst(lstSend, rawData, convertBin);

			}

		}

		catch (ExceptionMelmevan e) {
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba = e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
			SSVDataGroup.printFields(lstwriter);
		}

		finally {
			if (Core.iMessage != null) {

				Core.iMessage.showBallonTooltips("");

			}

		}

		return 0;
	}

	/**
	 * Encodes the entries into blockSeqIn, then sizes memE to exactly the encoded length and
	 * attaches that data as its only zone; for example, 120 encoded bytes give a capacity of 120
	 * and one zone. The caller ignores the returned bytes.
	 */
	private byte[] initMemEntree(List<ByteArray> l) throws ExceptionMelmevan {

		blockSeqIn = new SSVDataBlockSeq();

		lstwriter = SSVDataGroupWriter.writeGroupSeq(blockSeqIn, l);

		byte rawSSVData[] = blockSeqIn.writeData();

		int capE = rawSSVData.length;

		int nbZoneE = 1;

		memE = new SSVMemoryZoneNativeImplE(capE);
		memE.prepare(nbZoneE);
		memE.attachZone(rawSSVData);
		return rawSSVData;
	}

	private void initMemSortie() {

		memS = new SSVMemoryZoneNativeImplS();
	}

	private int traduireARL() throws ExceptionMelmevan {
		String nomRessourceLecteur = "";

		String nomRessourcePS = "";

		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);

		// Dumping is fixed on for this command instead of following bCompDumpSSV.
		boolean bDumpConfig = true;

		SSVDataAccessNoLecteur formaterCmd = new SSVDataAccessNoLecteur(nomRessourcePS, nomRessourceLecteur, jnicaller,

				bDumpConfig);

		return formaterCmd.traduireARL();
	}
}
