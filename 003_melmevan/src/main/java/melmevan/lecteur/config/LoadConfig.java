/*
 * Reads the relative path config\modSSV.ini into a ModSSVINI-typed IniFile through FileManager and
 * keeps it in a field. getIni loads it once, on first use, while loadIni rereads the file and
 * replaces the cached copy on every call.
 */
package melmevan.lecteur.config;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;

/**
 * le loader de configuration du lecteur.
 * 
 */
public class LoadConfig {

	IniFile<ModSSVINI> ini;

	public IniFile<ModSSVINI> loadIni() throws ExceptionMelmevan {
		Accesseur file = new FileAccesseur("config\\modSSV.ini");
		ini =
				FileManager.getInstance()
						.createIniFile(file, ModSSVINI.class);
		ini.readFile();
		return ini;
	}

	public IniFile<ModSSVINI> getIni() throws ExceptionMelmevan {
		if (ini == null) {
			loadIni();
		}
		return ini;
	}

}
