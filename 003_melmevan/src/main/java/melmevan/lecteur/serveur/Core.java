package melmevan.lecteur.serveur;

import melmevan.SSVFunction.CSVDefinitionBloc;
import melmevan.SSVFunction.LoadDLL;
import melmevan.SSVFunction.SSVMemoryZoneNativeImplE;
import melmevan.core.LockFile;
import melmevan.core.ManifestData;
import melmevan.core.launch.ILaunchMessage;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FatalException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.ini.IniFile;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.config.ModSSVINI;
import melmevan.lecteur.registry.RegistryModSSV;
import melmevan.lecteur.serveur.traitement.ServerCore;
import melmevan.lecteur.serveur.ui.LecteurDisplayFactory;
import melmevan.lecteur.ui.core.ILaunchDisplay;
import melmevan.lecteur.ui.core.ILecteurServer;
import melmevan.lecteur.ui.core.IMessage;
import melmevan.net.NetWorkManager;
import melmevan.net.server.Server;
import melmevan.structure.SectionServer;
import melmevan.tlsi.error.TLSIErrorManager;

import java.io.IOException;

/**
 * Le lanceur principal de l'instance d'un serveur 
 *
 */     
public class Core implements ILecteurServer{

	public static final String RECHARGEMENT_DU_FICHIER_INI = "Rechargement du fichier Ini";



	/**
	 * Message d'erreur en cas d'impossibilité de chargement de la DLL
	 */
	public static final String CHARGEMENT_DES_DLL_IMPOSSIBLES_LE_PROGRAMME_VA_S_ARRETER = "Chargement des DLL impossibles (Le programme va s'arreter )";

	/**
	 * Message d'erreur critique
	 */
	public static final String ERREUR_CRITIQUE = "Erreur Critique";

	/**
	 * Constante représentant le nom du module
	 */
	public static final String CORE_NAME = "ModSSV";


	/**
	 * Getting these instances here creates the three singletons before the display, the
	 * configuration or the server is set up.
	 */
	public Core(){

		CSVDefinitionBloc.getInstance();
		TLSIErrorManager.getInstance();
		RegistryModSSV.getInstance();

	}

	/**
	 * Le serveur du module
	 */
	private Server ser = null;

	/**
	 * Permet de charger le fichier de configuration du module
	 */
	private IniFile<ModSSVINI> ini = null;

	/**
	 * Les données issu du fichier de configuration
	 */
	private ModSSVINI exemple = null;

	/**
	 * Lancement du module
	 * @param args Les arguments passés au module
	 */

	public static void main(String[] args){

		// The "lecteur" lock and the module versions are handled before the Core exists, so they
		// come ahead of every singleton and the display.
		LockFile.lock("lecteur");
		ManifestData.versionModules();

		Core c = new Core();

		try {
			c.run();
		} catch (Exception e) {
			System.err.println(new StringBuilder("Main ").append(e));
			ExceptionMelmevan.ignore(e, "Main");
		}

	}

	/**
	 * Static so the Compute classes can reach the display through Core.iMessage. It stays null
	 * until run() sets it.
	 */
	public static IMessage iMessage = null; 	

	/**
	 *On automatise la méthode homme machine
	 * @return methode de dialogue homme machine
	 */
	protected static final IMessage getiMessage() {
		return iMessage;
	}	    

    /**
     *On automatise la méthode homme machine
     * @param iMessage methode de dialogue homme machine
     */	
	protected static final void setiMessage(IMessage iMessage) {
		Core.iMessage = iMessage;
	}

	/**
	 * The display is created first so that loading errors can be shown. The ini is loaded before
	 * the DLLs, and configServer needs it. Only Error is caught here, so an ExceptionMelmevan from
	 * loadIni or configServer goes up to main.
	 */
	public void run() throws ExceptionMelmevan {

		ILaunchDisplay display = LecteurDisplayFactory.createDisplay(this);

		setiMessage(display);

		//on charge le fichier de configuration
		try{

			loadIni();

			//on charge les dll
			try{

				// Throwable also catches link errors from native loading. Any failure ends the
				// process with status 1 before a server is configured.
				LoadDLL.loadDLL();
				SSVMemoryZoneNativeImplE.sizeOfAddress();
				SSVMemoryZoneNativeImplE.sizeOfSizeT();

			}catch (Throwable e) {

				//on souhaite faire un log de l'erreur
				LogManager.getInstance().message(ERREUR_CRITIQUE);

				//on envoi un message d'erreur
				display.setMessageBox(CHARGEMENT_DES_DLL_IMPOSSIBLES_LE_PROGRAMME_VA_S_ARRETER
						+"\nJAVA:"+e.getMessage() , ERREUR_CRITIQUE,
						1);

				//on va fermer le programme
				System.exit(1);
			}

			//on configure le serveur
			configServer();

			//on lance le serveur
			try {
				// A start failure is only printed, and the display still runs. The server is
				// stopped once display.run() returns.
				getServer().start();
			} catch (Exception e) {
				System.err.println(e);
			}

			//on lance la pseudo interface graphique
			display.run();

			try{
				getServer().stop();
			}catch(Exception e){
				e.printStackTrace();

			}

			System.out.println("Fin");
			System.out.flush();

		}catch(Error e){
			display.setMessageBox("Erreur Critique :"+e.getMessage(), "Erreur",1);
		}
	}

	public void loadIni()throws ExceptionMelmevan{

		Accesseur file = new FileAccesseur("config\\modSSV.ini");

		ini = FileManager.getInstance().createIniFile(file, ModSSVINI.class);

		getIni().readFile();

		exemple = getIni().getData();	

	}

	/**
	 * loadIni must run first, because exemple is still null before it. The server name is always
	 * CORE_NAME, whatever the ini section holds.
	 */
	public void configServer() throws FatalException{
		SectionServer section = exemple.getServer();
		section.setName(CORE_NAME);
		ser = NetWorkManager.getInstance().create(section, ServerCore.class);	

	}

	@Override
	public void startServer() throws FatalException{

		ser.start();
	}


	@Override
	public void stopServer() throws IOException {

		ser.stop();


	}

	@Override
	public IniFile<ModSSVINI> getIni() {
		return ini;
	}                                       	   

	@Override
	public Server getServer(){
		return ser;
	}


	/**
	 * resetData comes before getData so the values from the reread file are taken. The server is
	 * stopped before configServer replaces ser with a new instance.
	 */
	@Override
	public void reStart()throws ExceptionMelmevan, IOException {

		LogManager.getInstance().message (RECHARGEMENT_DU_FICHIER_INI);                                          			   
		getIni().readFile();
		getIni().resetData();
		exemple = getIni().getData();

		stopServer();
		configServer();
		startServer();

	}


	

	@Override
	public void restartFile(ILaunchMessage.EXIT_LEVEL exit) {
		LockFile.createRestartFile("lecteur",exit);
		
	}
	

}
