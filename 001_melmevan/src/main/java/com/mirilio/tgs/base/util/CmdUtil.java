package com.mirilio.tgs.base.util;

import com.mirilio.tgs.base.core.ConsoleOut;

import java.io.File;
import java.io.IOException;

/**
 * Ouvre le gestionnaire de fichiers du système.
 */
public class CmdUtil {

	/**
	 * Ouvre le dossier folder ; avec un fichier, le dossier qui le contient (fichier sélectionné
	 * sous Windows). Rien quand les deux sont vides.
	 */
	public static void runExplorer(String folder, String file) {
		File f = file == null || file.isEmpty() ? null : folder == null || folder.isEmpty() ? new File(file) : new File(folder, file);
		File dir = f == null ? (folder == null || folder.isEmpty() ? null : new File(folder)) : f.getAbsoluteFile().getParentFile();
		if (dir == null)
			return;
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		ProcessBuilder pb;
		if (windows)
			pb = f == null ? new ProcessBuilder("explorer", dir.getPath()) : new ProcessBuilder("explorer", "/select," + f.getPath());
		else
			pb = new ProcessBuilder("xdg-open", dir.getPath());
		try {
			pb.start();
		} catch (IOException e) {
			ConsoleOut.printSWT("explorer: " + e.getMessage(), 1);
		}
	}
}
