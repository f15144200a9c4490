package melmevan.SSVFunction;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.SSVParameterException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.annotation.BindingCSV;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.filemanager.csv.LineCSVFile;
import melmevan.util.SINGLETON;

/**
 * Table des commandes SSV (./config/SSVFunctions.csv) : une ligne par clé de commande, avec la
 * fonction de la bibliothèque SSV qu'elle appelle.
 */
public class CSVFileSSVFunctions implements SINGLETON {

	public static final String FICHIER = "./config/SSVFunctions.csv";

	/**
	 * Une ligne de la table : clé de commande;fonction SSV.
	 */
	public static class SSVCmdIn {
		@BindingCSV(0)
		private String cmd;

		@BindingCSV(1)
		private String fonction;

		public String getCmd() {
			return cmd;
		}

		public String getFonction() {
			return fonction;
		}
	}

	private static CSVFileSSVFunctions INSTANCE;

	public static synchronized CSVFileSSVFunctions getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CSVFileSSVFunctions();
		}
		return INSTANCE;
	}

	private CSVFile<SSVCmdIn> csv = null;

	private CSVFileSSVFunctions() {
	}

	/**
	 * Lue au premier appel ; un échec de lecture est retenté à l'appel suivant.
	 */
	private synchronized CSVFile<SSVCmdIn> getCSV() throws ExceptionMelmevan {
		if (csv == null) {
			CSVFile<SSVCmdIn> file = FileManager.getInstance().createCSVFile(new FileAccesseur(FICHIER), SSVCmdIn.class);
			file.readFile();
			file.setEntete(ICSVFile.Entete.TITRE_DOC);
			csv = file;
		}
		return csv;
	}

	/**
	 * @return les champs de la ligne de la commande : [0] la clé, [1] la fonction SSV
	 */
	public String[] getAllParamsSTR(String cmdKey) throws ExceptionMelmevan {
		for (LineCSVFile<SSVCmdIn> ligne : getCSV().getDataLignesCSV()) {
			if (cmdKey.equals(ligne.getValueString(0))) {
				return ligne.getLigne().clone();
			}
		}
		throw new SSVParameterException("Commande SSV inconnue : " + cmdKey + " (" + FICHIER + ")", null);
	}
}
