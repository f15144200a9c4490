/*
 * Probes the configured card readers. testLecteur checks reader i with GalssManager and builds
 * fresh memory zones and a native caller. It then asks SSVGestionConfig to read the reader's date
 * and maps the outcome or the exception code to a Status. Each result is wrapped in a Rapport with
 * the reader's COM port and characteristics. testLecteurs runs the probe for readers 1 to n, and
 * main prints each report.
 */
package melmevan.SSVFunction;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.lecteur.config.GalssManager;
import melmevan.structure.Canal;

import java.util.ArrayList;
import java.util.List;

public class TestLecteur {

	public enum Status{
		OK,
		ECHEC400,
		ECHEC800C,
		ECHEC_AUTRE,
		OCCUPE,
		LECTEUR_INDEFINI;
	}

	/**
	 * portcom is -1 when no Canal is known, which makes toString report an unknown reader.
	 */
	public static class Rapport {
		final Status status;
		final int portcom;
		final String configuration;
		public final Status getStatus() {
			return status;
		}
		public Rapport(Status status, int portcom, String configuration) {
			super();
			this.status = status;
			this.portcom = portcom;
			this.configuration = configuration;
		}

		public Rapport(Status status, Canal c) {
			super();
			this.status = status;
			this.portcom = c != null ? c.portCom : -1;
			this.configuration = c != null ? toString(c.getCaracteristiques()) : "";
		}

		/**
		 * Joins with ", ", so {9600, 8} gives "9600, 8"; a null or empty array gives "".
		 */
		public static String toString(int [] a) {
			if (a == null)
				return "";

			int iMax = a.length - 1;
			if (iMax == -1)
				return "";

			StringBuilder b = new StringBuilder();
			for (int i = 0; ; i++) {
				b.append(a[i]);
				if (i == iMax)
					return b.toString();
				b.append(", ");
			}
		}

		public Rapport(Status status) {
			this(status, null);
		}

		@Override
		public String toString() {
			if (portcom == -1) 
				return "Rapport [status=" + status + "] : lecteur inconue";

			else
				return "Rapport [status=" + status + ", COM" + portcom + ", configuration={" + configuration + "}]";
		}

	}

	public Rapport testLecteur(int i) {
		Canal c = null;
		try {
			// A failure here gives LECTEUR_INDEFINI with no Canal; failures after this point keep
			// the Canal in the report.
			GalssManager.getInstance().checkLecteur(i);

			c = GalssManager.getInstance().getCanal(i);

			try {
				SSVMemoryZoneNativeImplE memE = new SSVMemoryZoneNativeImplE();
				SSVMemoryZoneNativeImplS memS =new SSVMemoryZoneNativeImplS();
				SSVCaller jnicaller = new SSVCallerNativeImpl(memE, memS);
				
				String nomRessourceLecteur = GalssManager.getInstance().getLogicielName(i);
				SSVGestionConfig cfgCmd = new SSVGestionConfig(jnicaller);
				cfgCmd.lireDateLecteur(nomRessourceLecteur);				
				byte[] rawDataPS = memS.getZone(0);

				// A date of other than 13 bytes is only reported and still counts as OK. A null
				// zone throws, which is caught below as ECHEC_AUTRE.
				if (rawDataPS.length != 13) {
					System.err.println("PB date");
				}
				Console.printSSV("ok:");
				return new Rapport(Status.OK , c);
			}
			catch (Exception e) {
				System.err.println(e.getMessage());
				if (e instanceof ExceptionMelmevan) {
					LogInfo li = ((ExceptionMelmevan)e).createLogInfo();
					// Log codes map as 4 to OCCUPE, 0x400 to ECHEC400 and 0x800c to ECHEC800C.
					// Other codes and exceptions of other types give ECHEC_AUTRE.
					if (li.getCode() == 4) {
						return new Rapport(Status.OCCUPE , c);

					}
					if (li.getCode() == 0x400) {
						return new Rapport(Status.ECHEC400 , c);

					}
					if (li.getCode()==0x800c) {
						return new Rapport(Status.ECHEC800C , c);
					}
					Console.printSSV(li.writeMessage());
				}
				return new Rapport(Status.ECHEC_AUTRE, c);
			}
		}
		catch (ExceptionMelmevan e) {
			return new Rapport(Status.LECTEUR_INDEFINI);
		}
	}

	public List<Rapport> testLecteurs() {
		ArrayList<Rapport> lst = new ArrayList<Rapport>();
		try {
			int n = GalssManager.getInstance().nblecteur();
			// Readers are numbered from 1 to n inclusive.
			for (int i = 1; i <= n; i++)
				lst.add(testLecteur(i));

			return lst;
		} catch (Exception e) {
			// An exception discards the whole list and returns null.
			return null;
		}
	}

	public static void main(String[] args) {
		List<Rapport> lst = new TestLecteur().testLecteurs();
		// testLecteurs returns null when the reader count cannot be read
		if (lst == null)
			return;
		for (Rapport r : lst)
			Console.printTest(r != null ? r.toString() : "");
	}
}
