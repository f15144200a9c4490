/*
 * Reads the rights on a Vitale card for a consultation date and sends back the card data. Argument
 * 1 gives the reader, argument 2 the date in TimeManager.FORMAT_DATE, and argument 3 the PIN. With
 * no positive reader number, a dialog picks the reader, a splash covers the read, and the user
 * picks one beneficiary, so only the header and that beneficiary's entries are sent. A non-zero
 * SSV return appends the library's error log and deletes the reader's Vitale extract; a zero
 * return registers the sent data.
 */
package melmevan.lecteur.serveur.traitement;

import melmevan.SSVFunction.SSVCaller;
import melmevan.SSVFunction.SSVCallerNativeImpl;
import melmevan.SSVFunction.SSVDataAccess;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplS;
import melmevan.communication.protocole.FieldSegment;
import melmevan.constant.IVitale;
import melmevan.exception.AbandonException;
import melmevan.exception.ExceptionMelmevan;
import melmevan.lecteur.assertion.create.AssertionVitaleFactory;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.Core;
import melmevan.lecteur.serveur.traitement.assertion.MapAssertion;
import melmevan.table.util.FormatLigne;
import melmevan.time.TimeManager;
import melmevan.ui.dialog.SplashWait;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;
import melmevan.util.SSVUtil;

import java.util.ArrayList;

public class ComputeVitale extends Compute implements IVitale {

	public ComputeVitale() {

	}

	@Override
	public FieldSegment[] getFieldSegments() {
		return new FieldSegment[] { FieldSegment.COMMAND, FieldSegment.LECTEUR, FieldSegment.DATE, FieldSegment.CODEPIN };
	}
	/**
	 * Shared with lireVitale, which closes it and sets it to null before the beneficiary dialog so
	 * the finally block does not close it again.
	 */
	SplashWait splashWait = null;

	@Override
	protected int internalTraitement(ArrayList<ByteArray> lstSend) {
		try {
			Core.iMessage.showBallonTooltips("Demande de lecture Carte Vitale");

			boolean flag = false;

			String dateConsultation = this.getDate(2, TimeManager.FORMAT_DATE);

			ParamLecteur p = null;

			// arg 1
			int lecteur = this.getLecteur2(1);

			// arg 3
			String codePS = this.getCodePS(3);

			p = new ParamLecteur(lecteur, codePS);

			// Zero or less means no reader was given. The dialog picks one, and cancelling it
			// abandons the read.
			if (p.getLecteur() <= 0) {

				flag = true;
				p = this.lecteurUI(p, "Lecture Carte Vitale", false);

				if (p.getLecteur() <= 0) {
					throw new AbandonException("Lecture Carte Vitale", 0);
				}
				splashWait = new SplashWait();
				splashWait.setMessage("Lecture Carte Vitale en cours");
				splashWait.open();
			}

			Core.iMessage.showBallonTooltips("Lecture Carte Vitale en cours");

			this.lireVitale(lstSend, flag, dateConsultation, p);
		}

		catch (ExceptionMelmevan e) {
			ServerCore.logfile.add(e.createLogInfo());
			ByteArray ba = e.createLogInfo().writeRemoteLog();
			lstSend.add(ba);
			return 0;
		}
		finally {
			if (Core.iMessage != null) {
				Core.iMessage.showBallonTooltips("");
			}
			if(splashWait!=null) {

				splashWait.close();

			}
		}

		return 0;
	}

	public byte[] lireVitale(ArrayList<ByteArray> lstSend, boolean flag, String dateConsultation, ParamLecteur p)
			throws ExceptionMelmevan, AbandonException {

			SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
			SSVMemoryZoneNativeImplS memS = new SSVMemoryZoneNativeImplS();

			SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);

			String nomRessourceLecteur = GalssManager.getInstance().getLogicielName(p.getLecteur());
			String nomRessourcePS = GalssManager.getInstance().getPSName(p.getLecteur());

			SSVDataAccess lectCmd = new SSVDataAccess(nomRessourcePS, nomRessourceLecteur, jnicaller,

					this.bCompDumpSSV);

			int retSSVCode = lectCmd.lireDroitsVitale(p.getCodepin(), dateConsultation);

			// Zone 0 holds the raw card data and is read whatever retSSVCode is.
			byte rawDataVitale[] = memS.getZone(0);

			if (flag) {

				Core.iMessage.showBallonTooltips("Sélection du Bénéficiaire");
				if(splashWait!=null) {

					splashWait.close();

				}
				splashWait = null;



				ArrayList<ByteArray> lst2 = new ArrayList<ByteArray>();

				this.buildLst(lst2, rawDataVitale);

				ListGroupData l = new SSVUtil().conversion(lst2);

				// on recherche un benef
				ArrayList<Integer> lstint = new ArrayList<Integer>();

				ArrayList<GroupData> l2 = new ArrayList<GroupData>();

				// Records the index of each BENE group. A beneficiary spans from its index up to
				// the next BENE index, or to the end of the list for the last one; these indices
				// are then used on lst2.
				for (int i = 0; i < l.size(); i++) {

					if (l.get(i).getGroupName().equals("BENE")) {

						lstint.add(i);

						l2.add(l.get(i));

					}
				}

				// j indexes l2, which holds only the BENE groups, so lstint.get(j) gives that
				// beneficiary's position in lst2.
				int j = Core.iMessage.select("Sélection Bénéficiaire", l2,
						new FormatLigne[] { SSVUtil.FBENENOM, SSVUtil.FBENEPRENOM, SSVUtil.FBENEDATE });

				if (j < 0)
					throw new AbandonException("Lecture Carte Vitale", 0);

				// on ajout le header
				int x = lstint.get(0);

				// Entries before the first BENE form the header. Example: with BENE at 2, 5 and 8
				// in 11 entries, the header is 0–1, j = 1 sends 5–7, and j = 2 sends 8–10.
				for (int i = 0; i < x; i++) {

					lstSend.add(lst2.get(i));

				}

				// on ajout le bene
				int max = lst2.size();

				// The last beneficiary has no next BENE index, so max stays at lst2.size().
				if (j + 1 < lstint.size())
					max = lstint.get(j + 1);

				for (int i = lstint.get(j); i < max; i++) {

					lstSend.add(lst2.get(i));

				}
			} else {

				this.buildLst(lstSend, rawDataVitale);
			}

			// The error log is appended after the card data, so the reply carries both the data
			// read and the failure.
			if (retSSVCode != 0) {

				lstSend.add(lectCmd.getExceptionMelmevan().createLogInfo().writeRemoteLog());
			}


			AssertionVitaleFactory genVitale = MapAssertion.getInstance().getVitaleFactory(p.getLecteur());

			// The whole reply, including any header, is converted and registered as this reader's
			// extract.
			if (retSSVCode == 0) {

				genVitale.registerExtractVitale(new SSVUtil().conversion(lstSend));
			}
			else {
				genVitale.deleteExtractVitale();
			}


			// The raw zone bytes are returned unconverted; internalTraitement ignores this value.
			return rawDataVitale;
	}

}
