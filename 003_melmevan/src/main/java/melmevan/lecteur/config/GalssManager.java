package melmevan.lecteur.config;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FatalException;
import melmevan.exception.FileException;
import melmevan.exception.IdentifiantInconnuException;
import melmevan.exception.OperationNonPermise;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.binary.BinaryFile;
import melmevan.filemanager.ini.IniFile;
import melmevan.structure.Canal;
import melmevan.structure.GalssINI;
import melmevan.structure.SesamIni;
import melmevan.util.SINGLETON;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Le gestionnaire de galss, permet de manipuler le fichier .ini et les commandes, détermine l'index
 * du serveur galss de chaque lecteur.
 * Permet de demarrer/s'arreter des serveurs
 *
 */
public class GalssManager implements SINGLETON {

	/**
	 * Only getInstance is synchronized. The lazy loaders below are not.
	 */
	private static GalssManager INSTANCE;

	/**
	 * singleton de GalssManager
	 */
	public static synchronized GalssManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new GalssManager();
		return INSTANCE;
	}

	private GalssManager() {
	}

	public IniFile<SesamIni> loadSesameSetUp() throws ExceptionMelmevan {
		if (sesamini == null) {
			String filesesam = getGalssIniSesam();
			// The path comes from the IniSesam entry of the [GALSS] section. The file is read once
			// and then cached.
			sesamini =
					FileManager.getInstance().createIniFile(
							new FileAccesseur(filesesam), SesamIni.class);
			sesamini.readFile();
		}
		return sesamini;
	}

	private void loadGalssSetUp() throws ExceptionMelmevan {
		if (galssSetUpini == null) {
			// Relative path, read into its own IniFile, separate from the one LoadConfig reads.
			galssSetUpini =
					FileManager.getInstance().createIniFile(
							new FileAccesseur("config\\modSSV.ini"),
							ModSSVINI.class);
			galssSetUpini.readFile();
		}
	}

	public String getGalssIniSesam() throws ExceptionMelmevan {
		return getModSSVIni().getGalssSetupConfig().getIniSesam();
	}

	private String getGalssIniPathName() throws ExceptionMelmevan {
		return getModSSVIni().getGalssSetupConfig().getIniPathName();
	}

	private String getGalssServerName() throws ExceptionMelmevan {
		GalssSetUpConfig galssConfig = getModSSVIni().getGalssSetupConfig();
		return galssConfig.getServerName();
	}

	/**
	 * Retourne la commande galss pour un type et index de canal.<br>
	 * Démarrer indique le booléen utilisé par la commande. TRUE = start, FALSE
	 * = stop
	 */
	private String getGalssCmdIndexType(int index, int typeCanal,
			boolean demarrer) throws ExceptionMelmevan {
		GalssSetUpConfig galssConfig = getModSSVIni().getGalssSetupConfig();
		StringBuilder s = new StringBuilder();
		File f = new File(galssConfig.getServerPath());
		String galssv32 =
				f.getAbsolutePath() + File.separator
						+ galssConfig.getServerName();
		File galssExe = new File(galssv32);
		// Both checks run before the command is built, so a missing or non-executable server fails
		// here with FatalException instead of at exec.
		if (!galssExe.isFile()) {
			throw new FatalException(galssv32 + " : Fichier introuvable", null);
		}
		if (!galssExe.canExecute()) {
			throw new FatalException(galssv32
					+ " : n'est pas un fichier executable", null);
		}

		// The path is quoted so a server directory with spaces stays one argument. Index and type
		// values are appended directly after their options: index 3 and type 0 give
		// "<indexOption>3 <typeOption>0".
		s.append("\"" + galssv32 + "\"").append(" ")
		.append(demarrer ? galssConfig.getStartOption() : galssConfig.getStopOption()).append(" ")
		.append(galssConfig.getIndexOption()).append(index).append(" ")
		.append(galssConfig.getTypeOption()).append(typeCanal);
		return s.toString();
	}

	private String getGalssCmd(int lecteur, boolean demarrer) throws ExceptionMelmevan {
		/** l'index du port dans les galss des comX est le meme à la suite */
		int index = getCanal(lecteur).portCom;
		/** le type 0 à la suite */
		int typeCanal = getCanal(lecteur).gettCanal();
		// portCom serves as the galss index and gettCanal as the channel type.
		return getGalssCmdIndexType(index, typeCanal, demarrer);
	}

	IniFile<GalssINI> gini = null;
	IniFile<ModSSVINI> galssSetUpini = null;
	IniFile<SesamIni> sesamini = null;

	/**
	 * permet un acces encore un peu mieux encadré sur le fichier de configuration des lecteurs
	 */
	public final IniFile<GalssINI> getGini() {
		if (gini == null) {
			// An init failure is handed to ExceptionMelmevan.ignore instead of being thrown, so this
			// getter declares no checked exception.
			try {
				init();
			} catch (ExceptionMelmevan e) {
				ExceptionMelmevan.ignore(e, "init");
			}
		}
		return gini;
	}

	public File getBackUpDir() throws ExceptionMelmevan {
		try {
			if (sesamini == null) {
				loadSesameSetUp();
			}
			File f = sesamini.getData().getServiceCommun().getFileRepertoire();
			// Backups and the generated .cmd files live in a "galss" folder under the
			// shared-service directory. A failed mkdirs is not reported here, and any
			// ExceptionMelmevan becomes a FileException.
			File f2 = new File(f, "galss");
			f2.mkdirs();
			return f2;
		} catch (ExceptionMelmevan e) {
			throw new FileException("repertoire", e, TypeFile.AUTRE);
		}
	}

	private void init() throws ExceptionMelmevan {
		if (galssSetUpini == null) {
			loadGalssSetUp();
		}
		if (sesamini == null)
			loadSesameSetUp();
		// The path of galss.ini comes from modSSV.ini, which is why that file is loaded first.
		Accesseur gfile = new FileAccesseur(getGalssIniPathName());
		gini = FileManager.getInstance().createIniFile(gfile, GalssINI.class);
		gini.readFile();
	}

	public final ModSSVINI getModSSVIni() throws ExceptionMelmevan {
		if (galssSetUpini == null)
			loadGalssSetUp();
		return galssSetUpini.getData();
	}

	public final GalssINI getGalSSini() throws ExceptionMelmevan {
		if (gini == null) {
			init();
		}
		return gini.getData();
	}

	/**
	 * @param lecteur
	 *            le numero de lecteur de 1 a N où considérera 0 comme le numero de lecteur 1
	 */
	public Canal getCanal(int lecteur) throws ExceptionMelmevan {
		// Reader 0 is treated as reader 1. Valid readers are 1..nbcanaux and map to canal[lecteur
		// - 1].
		if (lecteur == 0)
			lecteur = 1;
		checkLecteur(lecteur);
		GalssINI galss = getGalSSini();
		/* l'index des canaux commencent à 0 */
		return galss.canal[lecteur - 1];
	}

	/**
	 * @return le nom du logiciel lad du canal
	 */
	public String getLogicielName(int i) throws ExceptionMelmevan {
		if (i == 0)
			i = 1;
		checkLecteur(i);
		Canal canal = getCanal(i);
		//ini galss obligatoire
		Canal.LAD ld = canal.findLad(0);
		if (ld != null) {
			return ld.nomLad;
		}
		return "";
	}

	/**
	 * @return le nom du logiciel ps du canal
	 */
	public String getPSName(int i) throws ExceptionMelmevan {
		if (i == 0)
			i = 1;
		checkLecteur(i);
		Canal canal = getCanal(i);
		//ini galss obligatoire
		Canal.LAD ld = canal.findLad(1);
		if (ld != null) {
			return ld.nomLad;
		}
		return "";
	}

	/**
	 * @return le nom du logiciel vitale du canal
	 */
	public String getVitaleName(int i) throws ExceptionMelmevan {
		if (i == 0)
			i = 1;
		checkLecteur(i);
		Canal canal = getCanal(i);
		//ini galss obligatoire
		Canal.LAD ld = canal.findLad(2);
		if (ld != null) {
			return ld.nomLad;
		}
		return "";
	}

	/**
	 * Vérifie que le lecteur a un index compris dans la liste des canaux.
	 */
	public void checkLecteur(int i) throws ExceptionMelmevan {
		// The upper bound comes from nbcanaux, not from the array length.
		if (i < 1 || i > getGalSSini().nbcanaux) {
			throw new IdentifiantInconnuException("Canal " + i + " inconnu",
					null, 1);
		}
	}

	/**
	 * recharge/reload le fichier ini et effectue les post-traitements liés aux numéros de lecteurs
	 */
	public void reloadGalss() throws ExceptionMelmevan {
		if (gini == null)
			init();
		else {
			// A file that is already loaded is read again in place. Only the first call goes
			// through init.
			gini.readFile();
			gini.resetData();
		}
	}

	/**
	 * change les droits dans galss.ini
	 */
	public void chmodGini() throws IOException, ExceptionMelmevan {
		// /e edits the existing access list instead of replacing it, and /g grants full control
		// (f) to the local users group. The command is not waited for.
		Runtime.getRuntime().exec(
				"cacls " + getGalssIniPathName()
						+ " /e /g BUILTIN\\Utilisateurs:f");
	}

	public void writeGalssCmd(boolean demarrer) throws ExceptionMelmevan, IOException {
		int nbLecteur = nblecteur();
		File backUpDir = getBackUpDir();
		String cmdFile =
				backUpDir.getAbsolutePath()
				+ File.separator
				+ (demarrer ? "start_galss.cmd" : "stop_galss.cmd");
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(cmdFile)));
		// Writes one line per reader from 1 to N. FileWriter without append replaces any previous
		// file.
		try {
			for (int lecteur = 1; lecteur <= nbLecteur; lecteur++) {
				out.println("cmd /c " + getGalssCmd(lecteur, demarrer));
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Démarre le galss de chaque lecteur
	 */
	public void startGalss() throws IOException, ExceptionMelmevan {
		int nbLecteur = nblecteur();
		for (int lecteur = 1; lecteur <= nbLecteur; lecteur++) {
			// Each call starts a separate server process without waiting for it.
			startGalss(lecteur);
		}
	}

	/**
	 * Arrête le galss de chaque lecteur
	 */
	public void stopGalss() throws IOException, ExceptionMelmevan {
		int nbLecteur = nblecteur();
		for (int lecteur = 1; lecteur <= nbLecteur; lecteur++) {
			stopGalss(lecteur);
		}
	}

	public void stopAllGalss(int [] indexL) throws ExceptionMelmevan {
		try {
			// Both protocol types are stopped for each index because the type running there is not
			// known. An IOException ends the loop but not the taskkill below.
			for (int i =0; i < indexL.length; i ++) {
				stopGalss(indexL[i], Canal.getTcanalProto(0));
				stopGalss(indexL[i], Canal.getTcanalProto(1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs even if stopping an index failed, and it force-kills every process with the
		// server image name. Runtime.exec does not wait, so this can start before the stop
		// commands finish.
		try {
			Runtime.getRuntime()
			.exec("cmd /c taskkill /F /IM " + getGalssServerName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void stopAllGalss(int maxIndex) throws ExceptionMelmevan {
		// Indexes run from 0 to maxIndex inclusive: maxIndex 3 gives {0, 1, 2, 3}.
		int [] indexL = new int[maxIndex+1];
		for (int i = 0; i <= maxIndex; i ++ )
			indexL[i] = i;
		stopAllGalss(indexL);
	}

	/**
	 * @param lecteur
	 *            le numero de canal de 1 à N
	 */
	public void startGalss(int lecteur) throws IOException, ExceptionMelmevan {
		/** l'index du port dans les galss des comX est le meme à la suite */
		int index = getCanal(lecteur).portCom;
		/** le type  à la suite */
		int typeCanal = getCanal(lecteur).gettCanal();
		startGalss(index, typeCanal);
	}

	/**
	 * @param lecteur
	 *            le numero de canal de 1 à N
	 */
	public void stopGalss(int lecteur) throws IOException, ExceptionMelmevan {
		/** l'index du port dans les galss des comX est le meme à la suite */
		int index = getCanal(lecteur).portCom;
		/** le type  à la suite */
		int typeCanal = getCanal(lecteur).gettCanal();
		stopGalss(index, typeCanal);
	}

	/**
	 * @param index
	 *            l'index dans galss.ini à la suite
	 */
	public void startGalss(int index, int typeCanal) throws IOException, ExceptionMelmevan {
		String cmd = getGalssCmdIndexType(index, typeCanal, true);
		Runtime.getRuntime().exec("cmd /c " + cmd);
	}

	/**
	 * @param index
	 *            l'index dans galss.ini à la suite
	 */
	public void stopGalss(int index, int typeCanal) throws ExceptionMelmevan, IOException {
		String cmd = getGalssCmdIndexType(index, typeCanal, false);
		Runtime.getRuntime().exec("cmd /c " + cmd);
	}

	/**
	 * @return le nombre de canaux dans le fichier de configuration des lecteurs
	 */
	public int nblecteur() throws ExceptionMelmevan {
		return getGalSSini().nbcanaux;
	}

	/**
	 * change le nombre de lecteurs.
	 * @return l'indice donné au premier canal à decaler ce qui va servir de pointeur pour modifier
	 * les indices de chaque lecteur
	 */
	public int setNewCanalSize(int nbCanaux, boolean bkeep) throws ExceptionMelmevan,
			IllegalAccessException {
		int nbprevious = bkeep ? nblecteur() : 1;
		if (nbprevious > nbCanaux)
			nbprevious = nbCanaux;
		Canal[] prevCanal = getGalSSini().canal;
		// Example: with 2 existing canals, nbCanaux 4 and bkeep true, slots 0 and 1 are kept and
		// slots 2 and 3 become clones of canal 0. With bkeep false only canal 0 is kept, and
		// nbCanaux 0 gives an empty array.
		Canal[] newCanal = new Canal[nbCanaux];
		// copie les canaux existants
		int i;
		for (i = 0; i < nbprevious; i++)
			newCanal[i] = prevCanal[i];
		// New slots copy the settings of the first canal. Canal.createDefaut() is used only when
		// there is no first canal.
		if (prevCanal.length > 0 && prevCanal[0] != null) {
			for (i = nbprevious; i < newCanal.length; i++) {
				newCanal[i] = prevCanal[0].clone();
			}
		} else {
			for (i = nbprevious; i < newCanal.length; i++) {
				newCanal[i] = Canal.createDefaut();
			}
		}
		getGalSSini().canal = newCanal;
		getGalSSini().nbcanaux = nbCanaux;
		// Pushes the new array into the in-memory ini. The file on disk changes only through
		// updateGini.
		getGini().synchronizeFromData();
		return nbprevious;
	}

	/**
	 * change le port associés à ce lecteur
	 */
	public void updateCanalIndex(int lecteur, int portCOM) throws ExceptionMelmevan {
		Canal canal = getCanal(lecteur);
		// This changes only the in-memory canal; updateGini writes it to the file.
		canal.portCom = portCOM;
	}

	/**
	 * Met à jour tous les noms de ressources de cette section avec un suffixe
	 * numérique propre au lecteur.
	 */
	public void updateRessourcesName(int lecteur) throws ExceptionMelmevan {
		Canal canal = getCanal(lecteur);
		String suffix = Integer.toString(lecteur);
		// Only trailing digits are replaced. For reader 3, "LAD12" becomes "LAD3" and "LAD"
		// becomes "LAD3".
		String pattern = "\\d+\\z";
		Pattern p = Pattern.compile(pattern);
		for (int lad = 0; lad < 3; lad++) {
			Canal.LAD ld = canal.findLad(lad);
			// All three LAD sub-sections are required. When one is missing, the ones before it
			// have already been renamed.
			if (ld == null)
				throw new FileException("Galss.ini: canal " + lecteur
						+ "Sous-section LAD" + lad + "manquant", null,
						TypeFile.INI);
			Matcher m = p.matcher(ld.nomLad);
			if (m.find()) {
				ld.nomLad = m.replaceFirst(suffix);
			} else {
				String nomLad = ld.nomLad;
				ld.nomLad = nomLad + suffix;
			}
		}
	}

	public void updateGini() throws ExceptionMelmevan {
		try {
			getGini().synchronizeFromData();
			getGini().writeFile();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * effectue une sauvegarde du fichier de configuration du galss
	 */
	public void bckUpGalss() throws ExceptionMelmevan {
		boolean backUp = true;
		backupOrRestoreGalss(backUp);
	}

	/**
	 * effectue une restauration du fichier de configuration du galss
	 */
	public void restoreGalss() throws ExceptionMelmevan {
		boolean backUp = false;
		backupOrRestoreGalss(backUp);
	}

	private void backupOrRestoreGalss(boolean backUp) throws ExceptionMelmevan {
		GalssSetUpConfig galssConfig = getModSSVIni().getGalssSetupConfig();
		File backUpDir = getBackUpDir();
		// Creating the folder is attempted only for a backup. A restore needs the folder to exist
		// already.
		if (!backUpDir.isDirectory()) {
			if (backUp && !backUpDir.mkdir()) {
				String message = "Erreur : creation du repertoire " + backUpDir;
				throw new OperationNonPermise(message);
			} else if (!backUp) {
				String message =
						"Erreur : repertoire " + backUpDir + " inexistant";
				throw new OperationNonPermise(message);
			}
		}
		String galssIniFile = galssConfig.getIniPathName();
		String galssBckIniFile =
				backUpDir.getAbsolutePath() + File.separator
						+ "galss_bck.ini";
		// The same two paths are given in opposite order: a backup copies galss.ini to
		// galss_bck.ini, and a restore copies it back.
		Accesseur copyfile =
				backUp ? new FileAccesseur(galssIniFile, galssBckIniFile)
						: new FileAccesseur(galssBckIniFile, galssIniFile);
		BinaryFile bingalss =
				FileManager.getInstance().createBinaryFile(copyfile);
		// The whole file is read before it is written.
		bingalss.readFile();
		bingalss.writeFile();
	}

}
