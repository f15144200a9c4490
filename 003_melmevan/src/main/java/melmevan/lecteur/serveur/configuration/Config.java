package melmevan.lecteur.serveur.configuration;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.config.ModSSVINI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Permet de charger le fichier de base de configuration
 *
 */
public class Config {

	/**
	 * Contient la configuration par défaut
	 */
	public IniFile<ModSSVINI> ini;

	/**
	 * Les données issues du fichier de configuration
	 */
	public ModSSVINI exemple ;

	/**
	 * Permet de copier le fichier de configuration
	 * @param source Fichier de base 
	 * @param dest Fichier destination de la config
	 * @throws IOException Levé en cas d'erreur
	 */
	public void copyFile(InputStream source,File dest) throws IOException{

		FileOutputStream destinationFile =null;
		try{

			destinationFile = new FileOutputStream(dest);
			source.transferTo(destinationFile);
		}catch (IOException e){

			ExceptionMelmevan.TODO(e);
		}                                                                                         	

		if (destinationFile != null){

			destinationFile.close();	
		}

		if (source != null){
			source.close();
		}                                                        	
	}

	/**
	 * @return le fichier de configuration
	 */
	public IniFile<ModSSVINI> getIni() {
		return ini;
	}

	/**
	 * On charge le fichier de config
	 * @throws ExceptionMelmevan
	 * @throws IOException
	 */
	public void loadIni()throws ExceptionMelmevan, IOException{	


		Accesseur file = new FileAccesseur("config\\modSSV.ini");
		ini = FileManager.getInstance().createIniFile(file, ModSSVINI.class);

		// Any failure reading the file is handled as a missing file. The config folder is created,
		// the default is copied from the classpath resource, and the file is read again. A second
		// failure goes up to the caller.
		try{
			getIni().readFile();
		}catch (Exception e){
			Console.printFile("[Copie]");
			(new File("config")).mkdir();
			copyFile(ConfigUI.class.getResourceAsStream("/config/modSSV.ini") ,new File("config", "modSSV.ini"));
			getIni().readFile();
		}                                                                           	

		exemple = getIni().getData();

	}


	public final ModSSVINI getExemple() {

		return exemple;
	}
}
