package melmevan.structure;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;

/**
 * LecteurCOM.ini : les lecteurs trouvés sur les ports série du poste, écrit par la méthode native
 * COMNativeManager.create_Lecteur_COM_Ini puis complété par la détection.
 */
public class LecteurCOMINI {

	/**
	 * Un lecteur : son port, le périphérique qui le porte et, une fois reconnu, sa configuration.
	 */
	public static class LecteurCOM {

		@BindingIni("COM")
		public int COM;

		@BindingIni("DeviceDesc")
		public String deviceDesc = "";

		@BindingIni("Enumerateur")
		public String enumerateur = "";

		@BindingIni("Service")
		public String service = "";

		@BindingIni("Constructeur")
		public String constructeur = "";

		@BindingIni("TypeLecteur")
		public String typeLecteur = "";

		@BindingIni("NumSerie")
		public String serialNumber = "";

		@Override
		public String toString() {
			return "COM" + COM + " [" + deviceDesc + ", " + enumerateur + ", " + service + "] " + constructeur + " "
					+ typeLecteur + " " + serialNumber;
		}
	}

	@BindingIni("CONFIG::NbLecteurs")
	public int nbLecteurs;

	@BindingIni(value = "LECTEUR%", type = Category.SECTION, isarray = true)
	public LecteurCOM[] lecteurCOM = new LecteurCOM[0];
}
