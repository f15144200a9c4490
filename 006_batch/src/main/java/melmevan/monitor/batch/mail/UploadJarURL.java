package melmevan.monitor.batch.mail;

import melmevan.monitor.exception.MonitorURLException;
import melmevan.monitor.url.URLFileReader;
import melmevan.util.ByteArray;
import melmevan.util.file.FileTool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class UploadJarURL {

	private static int NO_URL_FILE = 2, URL_NOT_EXISTS = 3, BAD_URL = 4,
			BAD_URL_FILE = 5;

	/**
	 * Point d'entree de l'application, pour telecharger les fichiers listes
	 * dans install_jre/lstName.txt depuis les URL de install_jre/lsturl.txt.
	 * 
	 * @param args
	 *            non utilises
	 */
	public static void main(String[] args) {
		// Initialisation des variables d'entree
		String lstUrlFile = "", lstNameFile = "";
		lstUrlFile = "install_jre/lsturl.txt";
		lstNameFile = "install_jre/lstName.txt";
		ArrayList<String[]> lstNameURLString = new ArrayList<String[]>();
		// Verification des donnees d'entree
		try {
			// Existance du fichier des URL
			if (!new File(lstUrlFile).exists()) {
				// Each line of lstName.txt is paired by position with the same line of lsturl.txt.
				quit(NO_URL_FILE);
			}
			// Initialisation de la liste des Noms
			for (ByteArray bt : FileTool.loadText(lstNameFile)) {
				lstNameURLString.add(new String[] { bt.convertToString(), "" });
			}

			// Determine les URLs des fichiers
			Iterator<String[]> lstIt = lstNameURLString.iterator();
			for (ByteArray bt : FileTool.loadText(lstUrlFile)) {
				if (lstIt.hasNext()) {
					String[] nameUrlString = lstIt.next();
					nameUrlString[1] = bt.convertToString();
				} else {
					// A URL line with no matching name exits with code 5. Any error while reading
					// either list also exits with 5.
					quit(BAD_URL_FILE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			quit(BAD_URL_FILE);
		}

		File f;
		File parent;
		File tmpFile;
		for (String[] nameUrl : lstNameURLString) {
			f = new File(nameUrl[0]);
			parent = f.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}

			// Each file is downloaded to its name plus .tmp.
			tmpFile = new File(f + ".tmp");
			// A name with no URL line keeps an empty URL, which fails to parse and gives code 4.
			// An unreachable URL gives code 3.
			int ret = downloadURL(nameUrl[1], tmpFile);
			// The first failure stops the run, and files already downloaded are left in place.
			if (ret != 0) {
				quit(ret);
			}

		}

		// Sortie correcte
		quit(0);
	}

	/**
	 * Telechargement d'une URL.
	 * 
	 * @param urlFichier
	 *            URL source
	 * @param downloadFile
	 *            Nom du fichier destination
	 */
	private static int downloadURL(String urlFichier, File downloadFile) {
		try {
			URL url = new URL(urlFichier);
			URLFileReader reader = new URLFileReader();
			reader.readFile(url, downloadFile);
			return 0;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return BAD_URL;
		} catch (MonitorURLException e) {
			e.printStackTrace();
			return URL_NOT_EXISTS;
		}
	}

	/**
	 * Quitte le programme en affichant le code de sortie.
	 * 
	 * @param exit
	 *            Code de sortie
	 */
	private static void quit(int exit) {
		System.out.println("exit:" + exit);
		System.exit(exit);
	}
}
