/*
 * Secures an invoice through the native library for a chosen reader and PIN. The flow matches
 * invoice formatting in ComputeFSE, with two differences. The input items are serialized with the
 * Bin64 writer. The logical number argument is turned into a one-byte string before it goes to
 * securiserFacture. internalTraitement must fill memE and create memS before securiserFactures
 * builds its native caller on them. A null first output zone leaves the reply empty on the success
 * path, and an ExceptionMelmevan replaces the data with a remote log entry.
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
import melmevan.util.ByteUtils;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ComputeFSESEC extends Compute {
	public FieldSegment[] getFieldSegments() {
		// Index 0 is the command, 1 the reader, 2 the PIN, and 3 to 5 the logical number, invoice
		// number and key read into the fields below.
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR, FieldSegment.CODEPIN, FieldSegment.SITPS2,
				FieldSegment.SITPS8, FieldSegment.SITPS9 };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		// Drops the command item; l is a view of the remaining data items.
		List<ByteArray> l = this.lstReceve.subList(1, this.lstReceve.size());
		ListGroupData x = new SSVUtil().conversion(l);
		printGroupDataIn(x);
		SplashWait splashWait = null;
		try {
			String op = "";
			Core.iMessage.showBallonTooltips(" Securiser Facture :" + op);
			boolean flag = false;
			ParamLecteur p = null;
			int lecteur = this.getLecteur2(1);
			String codePS = this.getCodePS(2);
			p = new ParamLecteur(lecteur, codePS);
			// A non-positive reader number triggers the reader prompt, and a second non-positive
			// answer abandons the operation.
			if (p.getLecteur() <= 0) {
				flag = true;
				p = lecteurUI(p, op, false);
				if (p.getLecteur() <= 0) {
					throw new AbandonException(op, 0);
				}
				splashWait = new SplashWait();
				splashWait.setMessage(op + "en cours");
				splashWait.open();
			}

			// These three arguments are stored in fields because securiserFactures reads them from
			// there.
			this.numlogique = this.getArgument(3);
			this.numfactps = this.getArgument(4);
			this.cleFactPS = this.getArgument(5);
			initMemEntree(l);
			initMemSortie();
			int retSSVCode = securiserFactures(p);
			if (Console.DEBUG)
				Console.printSSV(Integer.toString(retSSVCode));
			byte[] rawData = this.memS.getZone(0);
			// When the library leaves zone 0 null, nothing is added to lstSend on this path.
			if (rawData != null) {
				if (Console.DEBUG)
					Console.printCommunication("raw:" + new ByteArray(rawData).convertToString());
				boolean convertBin = true;
				this.blog = true;
				buildLst(lstSend, rawData, convertBin);
			}
		} catch (ExceptionMelmevan e) {

			// The caught error becomes both a local log entry and a remote log item appended to
			// the reply.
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
		return 0;
	}

	List<SSVDataGroupWriter> lstwriter;
	SSVDataBlockSeq blockSeqIn;
	SSVMemoryZoneNativeImplE memE;
	SSVMemoryZoneNativeImplS memS;

	/**
	 * Uses writeGroupSeqBin64, unlike the plain writeGroupSeq of ComputeFSE, then sizes a single
	 * input zone to the serialized length.
	 */
	private byte[] initMemEntree(List<ByteArray> l) throws ExceptionMelmevan {
		this.blockSeqIn = new SSVDataBlockSeq();
		this.lstwriter = SSVDataGroupWriter.writeGroupSeqBin64(this.blockSeqIn, l);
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

	private int securiserFactures(ParamLecteur p) throws ExceptionMelmevan {
		this.nomRessourceLecteur = GalssManager.getInstance().getLogicielName(p.getLecteur());
		this.nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());
		String codePS = p.getCodepin();
		// The logical number travels to the library as a one-character string rather than its
		// decimal text.
		String cnumInterne = convertNumLogiquePS(this.numlogique);
		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);
		boolean bDumpConfig = true;
		SSVDataAccess formaterCmd = new SSVDataAccess(this.nomRessourcePS, this.nomRessourceLecteur, jnicaller, bDumpConfig);
		return formaterCmd.securiserFacture(codePS, cnumInterne, this.numfactps, this.cleFactPS);
	}

	/**
	 * Parses the decimal text, narrows it to a single byte with intToByte, and decodes that byte
	 * with convertIsoLatin; for example "12" becomes the byte 12 before decoding. Non-numeric or
	 * empty text throws NumberFormatException, which is not an ExceptionMelmevan and so is not
	 * caught by internalTraitement.
	 */
	public static String convertNumLogiquePS(String numsit) {
		byte[] b = new byte[1];
		b[0] = ByteUtils.intToByte(Integer.parseInt(numsit));
		return StringUtils.convertIsoLatin(b);
	}

	String nomRessourceLecteur = "";
	String nomRessourcePS = "";
	String numlogique = "";
	String numfactps = "";
	String cleFactPS = "";
	byte[] rawfse = new byte[0];
	byte[] rawdre = new byte[0];
	String crlfse = "";
	String crldre = "";
}
