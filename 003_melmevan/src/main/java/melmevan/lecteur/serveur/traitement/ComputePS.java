/*
 * Reads a PS card on the reader given in argument 1, using the PIN from argument 2, and sends back
 * the card data. When the reader number is not positive, a dialog picks the reader and a wait
 * splash covers the read. The user then chooses one situation, and only the header and that
 * situation are sent. The splashWait field is shared, so lirePS can close the splash before the
 * selection dialog and the finally block can close it otherwise. A zero SSV return registers the
 * sent data with the reader's PS assertion factory; any other return deletes the factory's
 * extract.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVDataAccess;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.exception.AbandonException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.create.AssertionPSFactory;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.traitement.assertion.MapAssertion;
import melmevan.table.util.FormatLigne;
import melmevan.ui.dialog.SplashWait;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;

public class ComputePS extends Compute {

	public ComputePS() {

	}

	@Override
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR, FieldSegment.CODEPIN };
	}
	/**
	 * Kept as a field so lirePS can close it and set it to null before the selection dialog, which
	 * keeps the finally block from closing it a second time.
	 */
	SplashWait splashWait = null;

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		try {
			Core.iMessage.showBallonTooltips("Demande de lecture Carte PS");

			// Set only when the reader came from the dialog; lirePS then asks for a situation
			// instead of sending every group.
			boolean flag = false;

			ParamLecteur p = null;

			// arg 1
			int lecteur = this.getLecteur2(1);

			// arg 2
			String codePS = this.getCodePS(2);

			p = new ParamLecteur(lecteur, codePS);

			// Zero or less means no reader was given. If the dialog still yields no reader, the
			// read is abandoned.
			if (p.getLecteur() <= 0) {

				flag = true;
				p = this.lecteurUI(p, "Lecture Carte PS ", true);

				if (p.getLecteur() <= 0) {
					throw new AbandonException("Lecture PS", 0);
				}
				splashWait = new SplashWait();
				splashWait.setMessage("Lecture Carte PS en cours");
				splashWait.open();
			}

			Core.iMessage.showBallonTooltips("Lecture Carte PS en cours");

			return this.lirePS(lstSend, flag, p);

		}

		catch (ExceptionMelmevan e) {
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba = e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
			return 0;
		}
		finally {
			// Runs on success, error or abandon, clearing the tooltip and closing any splash still
			// open.
			Core.iMessage.showBallonTooltips("");
			if(splashWait!=null) {

				splashWait.close();

			}
		}
	}

	public int lirePS(ArrayList<ByteArray> lstSend, boolean flag, ParamLecteur p) throws ExceptionMelmevan, AbandonException {
		SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
		SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();

		SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);

		String nomRessourceLecteur = GalssManager.getInstance().getLogicielName(p.getLecteur());
		String nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());

		SSVDataAccess lectCmd = new SSVDataAccess(nomRessourcePS, nomRessourceLecteur, jnicaller,

				this.bCompDumpSSV);

		int retSSVCode = lectCmd.lireCartePS(p.getCodepin());

		// Zone 0 holds the raw card data written by lireCartePS, and it is read even when
		// retSSVCode is non-zero.
		byte rawDataPS[] = memS.getZone(0);
		if (flag) {
			Core.iMessage.showBallonTooltips("Sélection de la Situation PS");
			if(splashWait!=null) {

				splashWait.close();

			}
			splashWait = null;

			ArrayList<ByteArray> lst2 = new ArrayList<ByteArray>();

			this.buildLst(lst2, rawDataPS);

			// Entry 0 of the built list is sent first as the header, whichever situation is
			// chosen.
			lstSend.add(lst2.get(0));

			ListGroupData l = new SSVUtil().conversion(lst2);

			// on recherche une situation
			int i = Core.iMessage.select("Sélection Situation PS", l.subList(1, l.size()), l.get(0), SSVUtil.FPS,
					new FormatLigne[] { SSVUtil.FSIT1, SSVUtil.FSIT2 });

			// select indexes the list that starts after the header, so the code maps i back to
			// lst2 entry i+1; for example, i = 0 sends lst2.get(1). A negative i means the dialog
			// was cancelled.
			if (i < 0)
				throw new AbandonException("Lecture PS", 0);

			// on ajout la situation retournee
			lstSend.add(lst2.get(i + 1));

		} else {
			this.buildLst(lstSend, rawDataPS);
		}

		AssertionPSFactory genPS = MapAssertion.getInstance().getPSFactory(p.getLecteur());

		// Only a zero return registers the converted reply as this reader's extract; otherwise the
		// reader's extract is deleted.
		if(retSSVCode==0) {
			genPS.registerExtractCPS(new SSVUtil().conversion(lstSend));
		}else {
			genPS.deleteExtractCPS();
		}
		return 0;
	}

}
