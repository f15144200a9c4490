/*
 * Formats one invoice through the native library and sends back its output. internalTraitement
 * reads the reader number and PIN from the received arguments. If no reader number is given, it
 * asks the user for one. It then loads the remaining received items into an input memory zone and
 * creates an output zone. formaterFactures calls formaterFacture through a caller bound to both
 * zones, and the first output zone becomes the reply. initMemEntree and initMemSortie must run
 * before formaterFactures, because the caller is built from the memE and memS fields they set.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVDataAccess;
import melmevan.SSVFunction.SSVDataBlockSeq;
import melmevan.SSVFunction.SSVDataGroup;
import melmevan.SSVFunction.SSVDataGroupWriter;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.core.Console;
import melmevan.exception.AbandonException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.ui.dialog.SplashWait;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;
import java.util.List;

public class ComputeFSE extends Compute {
	/**
	 * Positions match the indexes read in internalTraitement: 0 is the command, 1 the reader, 2
	 * the PIN, and 3 and 4 the invoice and securing arguments.
	 */
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR, FieldSegment.CODEPIN,
				FieldSegment.TYPEFACT, FieldSegment.MODESECU };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		// Skips the first received item, the command, so l holds only the data items; subList is a
		// view over lstReceve, not a copy.
		List<ByteArray> l = this.lstReceve.subList(1, this.lstReceve.size());
		ListGroupData x = new SSVUtil().conversion(l);
		printGroupDataIn(x);
		SplashWait splashWait = null;
		try {
			String op = "";
			Core.iMessage.showBallonTooltips("FormaterFacture :" + op);
			boolean flag = false;
			ParamLecteur p = null;
			int lecteur = this.getLecteur2(1);
			String codePS = this.getCodePS(2);
			p = new ParamLecteur(lecteur, codePS);
			// A reader number of zero or less means none was supplied, so the user is asked
			// through lecteurUI; if the number is still not positive, the operation is abandoned.
			if (p.getLecteur() <= 0) {
				flag = true;
				p = lecteurUI(p, op, false);
				if (p.getLecteur() <= 0) {
					throw new AbandonException(op, 0);
				}
				// The wait dialog only opens on the interactive path, and the finally block closes
				// it.
				splashWait = new SplashWait();
				splashWait.setMessage(op + "en cours");
				splashWait.open();
			}

			this.factureAcreer = this.getArgument(3);
			this.modeSecurisation = this.getArgument(4);
			// The zones must be ready before formaterFactures, since the native caller is
			// constructed from memE and memS.
			initMemEntree(l);
			initMemSortie();
			int retSSVCode = formaterFactures(p);
			if (Console.DEBUG)
				Console.printSSV(Integer.toString(retSSVCode));
			// Only the first output zone is turned into the reply.
			byte[] rawData = this.memS.getZone(0);
			if (Console.DEBUG)
				Console.printCommunication("raw:" + new ByteArray(rawData).convertToString());
			boolean convertBin = true;
			this.blog = true;
			buildLst(lstSend, rawData, convertBin);
		} catch (ExceptionMelmevan e) {
			e.printStackTrace();
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba = e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
			SSVDataGroup.printFields(this.lstwriter);
		} finally {
			if (Core.iMessage != null) {
				Core.iMessage.showBallonTooltips("");
			}
			if (splashWait != null) {
				splashWait.close();
			}
		}
		// The result is carried by lstSend; the return value is 0 on every path that returns.
		return 0;
	}

	List<SSVDataGroupWriter> lstwriter;
	SSVDataBlockSeq blockSeqIn;
	SSVMemoryZoneNativeImplE memE;
	SSVMemoryZoneNativeImplS memS;

	/**
	 * Serializes the data items into one block sequence, then allocates an input zone of exactly
	 * that byte length with a single zone and attaches the bytes.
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

	/**
	 * Resolves the library-side resource names for the chosen reader from GalssManager, then
	 * passes the PIN, invoice and mode arguments to formaterFacture.
	 */
	private int formaterFactures(ParamLecteur p) throws ExceptionMelmevan {
		this.nomRessourceLecteur = GalssManager.getInstance().getLogicielName(p.getLecteur());
		this.nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());
		String codePS = p.getCodepin();
		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);
		boolean bDumpConfig = true;
		SSVDataAccess formaterCmd = new SSVDataAccess(this.nomRessourcePS, this.nomRessourceLecteur, jnicaller,
				bDumpConfig);
		return formaterCmd.formaterFacture(codePS, this.factureAcreer, this.modeSecurisation);
	}

	String nomRessourceLecteur = "";
	String nomRessourcePS = "";
	String factureAcreer = "";
	String modeSecurisation = "";

	byte[] rawfse = new byte[0];
	byte[] rawdre = new byte[0];
	String crlfse = "";
	String crldre = "";

	String compleFseDesynch = "";
	String compleDREDesynch = "";
}
