package melmevan.util;

import java.io.File;

public class LocateUtil {
	/**
	 * Cherche le fichier dans le repertoire du module (moduleLocation), puis dans relFolder (relatif au
	 * repertoire courant quand celui-ci est folder1), puis dans folder1/relFolder (repertoire courant
	 * parent de folder1), puis dans le repertoire courant.
	 * 
	 * @return le chemin du premier fichier trouve, sinon le chemin dans moduleLocation
	 */
	public static String findLocation(String file, String folder1, String relFolder, String moduleLocation) {
		String[] folders = { moduleLocation, relFolder, new File(folder1, relFolder).getPath(), "." };
		for (String folder : folders) {
			File f = new File(folder, file);
			if (f.isFile())
				return f.getPath();
		}
		return new File(moduleLocation, file).getPath();
	}
}
