/*
 * Formats invoice batches over a series of calls, each tagged with a RangLot value. PREMIERAPPEL
 * initializes the native library before formatting. DERNIERAPPEL and TERMINER terminate it
 * afterwards, and APPELUNIQUE runs without the shared instance. A request with no data items only
 * attempts termination and answers TERMLIB. Each formatting call fills an input zone, runs
 * formaterLot, and joins the output zones with reconstituerSortie before building the reply.
 * initLib, the zone setup, formaterLots and termLib run in that order within one request.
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
import melmevan.constant.ILot.RangLot;
import melmevan.core.Console;
import melmevan.exception.AbandonException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.ui.dialog.SplashWait;
import melmevan.util.ByteArray;
import melmevan.util.ByteUtils;
import melmevan.util.EnumUtil;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ComputeFormaterLots extends Compute {
	public FieldSegment[] getFieldSegments() {
		// Index 0 is the command, 1 the reader, 2 the PIN, 3 the batch rank and 4 the
		// unsecured-DRE flag.
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR, FieldSegment.CODEPIN, FieldSegment.RANG_LOT, FieldSegment.DRE_NON_SECURISE };
	}

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		List<ByteArray> l = this.lstReceve.subList(1, this.lstReceve.size());
		ListGroupData x = new SSVUtil().conversion(l);
		printGroupDataIn(x);
		String rangLot = this.getArgument(3);
		// With no data items after the command, the request only closes the session: termLib acts
		// for DERNIERAPPEL or TERMINER, and the reply is "TERMLIB|1" if it did, else "TERMLIB|0".
		if (l.isEmpty()) {
			boolean terminer = termLib(rangLot);
			ByteArray ba = new ByteArray("TERMLIB|" + (terminer ? "1" : "0"));
			lstSend.add(ba);
			return 0;
		}
		SplashWait splashWait = null;
		try {
			String op = "";
			Core.iMessage.showBallonTooltips("Formater Lots :" + op);
			boolean flag = false;
			System.out.println("");
			ParamLecteur p = null;
			int lecteur = this.getLecteur2(1);
			String codePS = this.getCodePS(2);
			String dreArg = this.getArgument(4);
			// Accepts "1" or "true" in any letter case; any other value, including null, gives
			// false.
			this.dreNonSecurise = "1".equals(dreArg) || Boolean.parseBoolean(dreArg);
			p = new ParamLecteur(lecteur, codePS);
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

			// initLib acts only on PREMIERAPPEL; termLib after formatting acts only on
			// DERNIERAPPEL or TERMINER.
			initLib(rangLot);
			initMemEntree(l);
			initMemSortie();
			int retSSVCode = formaterLots(p, rangLot);
			termLib(rangLot);
			if (Console.DEBUG)
				Console.printSSV(Integer.toString(retSSVCode));
			// The output may span several zones, so they are joined before the reply is built.
			byte[] rawData = reconstituerSortie();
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
			if (splashWait != null) {
				splashWait.close();
			}
		}
		return 0;
	}

	/**
	 * Comparisons start from the constant, so a rank that maps to no enum value just fails them.
	 * The caller here has no zones and only runs init.
	 */
	private void initLib(String rangLot) {
		RangLot rg = EnumUtil.getEnumValue(RangLot.class, rangLot);
		if (RangLot.PREMIERAPPEL.equals(rg)) {
			SSVCaller jnicaller = new SSVCallerNativeImpl(null, null, false);
			jnicaller.init();
		}
	}

	/**
	 * Returns true only when the rank is DERNIERAPPEL or TERMINER and term was called on a
	 * zone-less caller.
	 */
	private boolean termLib(String rangLot) {
		boolean terminer = false;
		RangLot rg = EnumUtil.getEnumValue(RangLot.class, rangLot);
		if (RangLot.DERNIERAPPEL.equals(rg) || (RangLot.TERMINER.equals(rg))) {
			SSVCaller jnicaller = new SSVCallerNativeImpl(null, null, true);
			jnicaller.term();
			terminer = true;
		}
		return terminer;
	}

	List<SSVDataGroupWriter> lstwriter;
	SSVDataBlockSeq blockSeqIn;
	SSVMemoryZoneNativeImplE memE;
	SSVMemoryZoneNativeImplS memS;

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

	private int formaterLots(ParamLecteur p, String rangLot) throws ExceptionMelmevan {
		this.nomRessourceLecteur = GalssManager.getInstance().getLogicielName(p.getLecteur());
		this.nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());

		RangLot rg = EnumUtil.getEnumValue(RangLot.class, rangLot);
		// The PIN is sent only on the first or single call, and later calls in a batch pass an
		// empty string. useinst is false for APPELUNIQUE and TERMINER and true for any other rank,
		// including PREMIERAPPEL and DERNIERAPPEL.
		String codePS = (RangLot.APPELUNIQUE.equals(rg) || RangLot.PREMIERAPPEL.equals(rg)) ? p.getCodepin() : "";
		boolean useinst = !(RangLot.APPELUNIQUE.equals(rg) || RangLot.TERMINER.equals(rg));
		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS, useinst);
		boolean bDumpConfig = true;
		SSVDataAccess formaterCmd = new SSVDataAccess(this.nomRessourcePS, this.nomRessourceLecteur, jnicaller, bDumpConfig);
		return formaterCmd.formaterLot(codePS, dreNonSecurise);
	}

	/**
	 * Same one-byte conversion as ComputeFSESEC.convertNumLogiquePS: "12" becomes the byte 12,
	 * then is decoded by convertIsoLatin.
	 */
	public static String convertNumLogiquePS(String numsit) {
		byte[] b = new byte[1];
		b[0] = ByteUtils.intToByte(Integer.parseInt(numsit));
		return StringUtils.convertIsoLatin(b);
	}

	boolean dreNonSecurise = false;
	String nomRessourceLecteur = "";
	String nomRessourcePS = "";

	// Concatenates all output zones into one buffer when there are several
	protected byte[] reconstituerSortie() {
		// 0x2FAF080 is 50,000,000; at or above that many allocated bytes, only zone 0 is returned.
		final int maxArray = 0x2FAF080;
		byte[] rawdata = this.memS.getZone(0);
		if (rawdata == null)
			return null;
		if (this.memS.getNbZone() == 1)
			return rawdata;
		int[] sizes = this.memS.getSizes();
		// Two zones with an empty second one need no joining.
		if ((sizes.length == 2) && sizes[1] == 0)
			return rawdata;
		// The buffer is sized from getAllocatedMem and zones are copied end to end, skipping null
		// ones. For example, zones of 100 and 40 bytes land at offsets 0 and 100. If the allocated
		// size exceeds the sum of zone lengths, the tail stays zero.
		int totalsize = this.memS.getAllocatedMem();
		if (totalsize < maxArray) {
			byte[] mraw = new byte[totalsize];
			int offset = 0;
			for (int z = 0; z < this.memS.getNbZone(); z++) {
				byte[] src = this.memS.getZone(z);
				if (src != null) {
					System.arraycopy(this.memS.getZone(z), 0, mraw, offset, src.length);
					offset += src.length;
				}
			}
			return mraw;
		}
		return rawdata;
	}

}
