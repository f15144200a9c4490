package melmevan.core.launch.service.ini;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.ini.SectionIniFile;
import melmevan.filemanager.log.LogManager;
import melmevan.structure.SectionClient;
import melmevan.structure.SectionServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Réglages du canal de service (desktop.ini) : [server] pour le port du service, [client] pour la
 * connexion des clients de bureau. Une section absente, ou un fichier absent, laisse le réglage par
 * défaut de l'appelant.
 */
public class DSIniManager {

	public static final String SERVER = "server";
	public static final String CLIENT = "client";

	private static final Map<String, DSIniManager> INSTANCES = new HashMap<String, DSIniManager>();

	private SectionServer sectionServer;
	private SectionClient sectionClient;

	/** @return le gestionnaire du fichier, lu au premier appel */
	public static synchronized DSIniManager getInstance(String file) {
		return INSTANCES.computeIfAbsent(file, DSIniManager::new);
	}

	private DSIniManager(String file) {
		FileAccesseur accesseur = new FileAccesseur(file);
		if (!accesseur.exist())
			return;
		try {
			IniFile<DesktopIni> ini = FileManager.getInstance().createIniFile(accesseur, DesktopIni.class);
			ini.readFile();
			DesktopIni data = ini.getData();
			for (SectionIniFile<DesktopIni> s : ini.getSection()) {
				if (SERVER.equals(s.getSectionName()))
					sectionServer = data.server;
				if (CLIENT.equals(s.getSectionName()))
					sectionClient = data.client;
			}
		} catch (ExceptionMelmevan e) {
			LogManager.getInstance().getLogFile().add(e.createLogInfo());
		}
	}

	/** @return la section [server], null sans elle */
	public SectionServer getSectionServer() {
		return sectionServer;
	}

	/** @return la section [client], null sans elle */
	public SectionClient getSectionClient() {
		return sectionClient;
	}

	public static class DesktopIni {
		@BindingIni(value = SERVER, type = Category.SECTION)
		SectionServer server;

		@BindingIni(value = CLIENT, type = Category.SECTION)
		SectionClient client;
	}
}
