/*
 * Loads updater.ini from the folder returned by ConfigMailUpdate.getBalDir and keeps the parsed
 * UpdaterIni, reloading it whenever that folder path changes. Every configuration getter goes
 * through the synchronized ini(), so a folder change is picked up on the next call and drops any
 * setSectionClient change not yet saved. updateIni writes the current field values back to that
 * file.
 */
package melmevan.update.configuration;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.structure.SectionClient;
import melmevan.update.mail.ConfigMailUpdate;

import java.io.File;

/**
 * Configuration lue dans &lt;dossier du module&gt;/updater.ini (ConfigMailUpdate), relue quand le
 * dossier change. Sans fichier, les valeurs par defaut ; un serveur de donnees sans adresse est
 * celui de CommunicationMelmevan.
 */
public class MUIManager implements IMailUpdateManager {

	public static final String UPDATER_INI = "updater.ini";

	private static final MUIManager INSTANCE = new MUIManager();

	private IniFile<UpdaterIni> inifile;
	private UpdaterIni ini;
	private String dir;

	public static IMailUpdateManager getInstance() {
		return INSTANCE;
	}

	private synchronized UpdaterIni ini() {
		String bal = ConfigMailUpdate.getBalDir();
		// Paths are compared as strings, so the same folder written two different ways causes a
		// reload.
		if (ini == null || !bal.equals(dir)) {
			dir = bal;
			inifile = FileManager.getInstance().createIniFile(new FileAccesseur(new File(bal, UPDATER_INI).getPath()),
					UpdaterIni.class);
			try {
				// A missing file is not read, and getData then yields data without file values.
				if (new File(bal, UPDATER_INI).isFile())
					inifile.readFile();
				ini = inifile.getData();
			} catch (ExceptionMelmevan e) {
				e.printStackTrace();
				inifile = FileManager.getInstance().createIniFile(
						new FileAccesseur(new File(bal, UPDATER_INI).getPath()), UpdaterIni.class);
				try {
					ini = inifile.getData();
				} catch (ExceptionMelmevan e2) {
					e2.printStackTrace();
					// Built by its constructor, so its fields are null or false rather than their
					// @DefaultValue values.
					ini = new UpdaterIni();
				}
			}
		}
		return ini;
	}

	@Override
	public UpdaterIni getUpdaterIni() {
		return ini();
	}

	@Override
	public SectionClient getSectionClient() {
		SectionClient sc = ini().client;
		// Null when the section is absent or lacks a server address.
		return sc == null || sc.getAdressesrv() == null ? null : sc;
	}

	@Override
	public void setSectionClient(SectionClient client) {
		// Changes memory only; updateIni persists it.
		ini().client = client;
	}

	@Override
	public synchronized void updateIni() throws ExceptionMelmevan {
		// Called first so that inifile belongs to the current folder before its sections are
		// refilled from the fields and written.
		ini();
		try {
			inifile.synchronizeFromData();
		} catch (IllegalAccessException e) {
			throw new ExceptionMelmevan(UPDATER_INI, e, 0);
		}
		inifile.writeFile();
	}

	@Override
	public String getFolderUpdates() {
		File f = new File(ConfigMailUpdate.getBalDir(), "updates");
		f.mkdirs();
		return f.getPath();
	}

	@Override
	public String getPop3ConfigFile() {
		return ini().recv;
	}

	/**
	 * Session d'envoi des reponses (mailSession/smtp.&lt;nom&gt;.properties).
	 */
	public String getSmtpConfigFile() {
		return ini().smtp;
	}

	public String getFolderDistrib() {
		File f = new File(ini().folderDistrib);
		if (!f.isAbsolute())
			f = new File(ConfigMailUpdate.getBalDir(), ini().folderDistrib);
		f.mkdirs();
		return f.getPath();
	}

	public String getBinaryExt() {
		return ini().binaryExt;
	}

	public boolean isLecteurDistant() {
		return ini().lecteurDistant;
	}
}
