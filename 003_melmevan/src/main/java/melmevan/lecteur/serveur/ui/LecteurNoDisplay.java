/*
 * Runs the reader server without a graphical interface: each display request from the core becomes
 * a message or notification on a service listener instead of a window. The constructor creates the
 * listener. init reads the server section of desktop.ini, builds the communication listener and
 * attaches it, and run then starts it. registerLog needs init first, because logListenerService is
 * only created there. Stop and restart requests clear flag and stop the listener, after which
 * update does nothing. Interactive requests such as a selection cannot be answered, so they report
 * an error and return a fixed result.
 */
package melmevan.lecteur.serveur.ui;

import melmevan.core.launch.ILaunchMessage;
import melmevan.core.launch.listener.AbstractServiceListener;
import melmevan.core.launch.listener.CommunicationServiceListener;
import melmevan.core.launch.listener.NotificationQueue;
import melmevan.core.launch.service.IServiceConstante;
import melmevan.core.launch.service.LogErrService;
import melmevan.core.launch.service.ini.DSIniManager;
import melmevan.core.property.MyProperties;
import melmevan.filemanager.log.IFolder;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.ui.constante.ILecteurUIConstante;
import melmevan.lecteur.ui.core.ILaunchDisplay;
import melmevan.lecteur.ui.core.ILecteurServer;
import melmevan.net.server.Server;
import melmevan.table.util.FormatLigne;
import melmevan.ui.log.LogListenerService;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;

import java.util.ArrayList;
import java.util.List;

public class LecteurNoDisplay implements AbstractServiceListener.IServiceCallBack, ILaunchDisplay, ILecteurUIConstante {

	public static final ILogID.LogID logUI = new ILogID.LogID("serviceui", 20, IFolder.DumpFolder.NULL);

	public static final ILogID.LogID logErr = new ILogID.LogID("lectraceTraceErrUI",
			20, IFolder.DumpFolder.NULL);
	LogListenerService logListenerService;

	private ILecteurServer core;

	boolean flag = true;

	LecteurServiceListener serviceListener;

	int cpt = 0;

	boolean testpost = MyProperties.getPropertyTestPost();

	public LecteurNoDisplay(ILecteurServer c) {
		core = c;
		serviceListener = new LecteurServiceListener(LogManager.getInstance()
				.getLogFile(serv_service));
	}

	public void init() {
		logListenerService = new LogListenerService(this);
		LogFile logUiF = LogManager.getInstance().getLogFile(logUI);
		DSIniManager csiManager = DSIniManager.getInstance("desktop.ini");
		// Without a server section in desktop.ini, the listener is built from the fixed value 9875
		// instead of the section.
		CommunicationServiceListener csl = csiManager.getSectionServer() == null ? new CommunicationServiceListener(
				9875, serviceListener, logUiF)
				: new CommunicationServiceListener(csiManager.getSectionServer(),
						serviceListener, logUiF);
		serviceListener.attach(this, csl);
		serviceListener.createTask();

	}

	
    public void registerLog() {
        LogManager.systemListener(logListenerService);
        LogManager.getInstance().addListener(logListenerService);
    } 
	
	

	@Override
	public void run() {
		serviceListener.start();
	}

	class LecteurServiceListener extends AbstractServiceListener {
		public LecteurServiceListener(LogFile lf) {
			super("lecteur", lf);
		}

		@Override
		public Server getServer() {
			return core.getServer();
		}

		@Override
		public int traitementShowLog(ByteArray[] arg,
				ArrayList<ByteArray> lstSend) {
			try {
				// Errors while building the log segment are logged, not returned, so the result is
				// always 0.
				createSegment(logListenerService, 1000, lstSend);
			} catch (Exception e) {
				LogErrService.addErr(LogManager.getInstance().getLogFile(
						LecteurNoDisplay.logErr), null, e);
			}
			return 0;
		}

		@Override
		public int traitementService(ByteArray[] lstbt,
				ArrayList<ByteArray> lstSend) {
			// Generic service requests do nothing and return 0.
			return 0;
		}
	}

	/**
	 * QUIT and REDEMARRER take the same path here and only stop the listener, whereas the other
	 * callBack restarts the core on REDEMARRER. Exceptions are written to the error log, not
	 * thrown.
	 */
	public synchronized int callBack(ILecteurUIConstante.LECTEUR_EVENT event) {
		try {
			serviceListener.printService("command " + event.getTokenName());
			switch (event) {
			case QUIT:
			case REDEMARRER:
				LogManager.getInstance().message("Serveur - Arret du Programme");
				serviceListener.stop();
				break;
			case START_SERVER:
				core.startServer();
				break;
			case START_GALSS:
				GalssManager.getInstance().startGalss();
				break;

			case STOP_GALSS:
				GalssManager.getInstance().stopGalss();
				break;

			case CONFIG_GALSS:
				GalssManager.getInstance().reloadGalss();
				break;
			default:
				;
			}
			
		} catch (Exception e) {
			LogErrService.addErr(LogManager.getInstance().getLogFile(logErr),
					null, e);
		}
		return 0;
	}

	@Override
	public void signalRestart(ILaunchMessage.EXIT_LEVEL level) {
		core.restartFile(level);
		flag = false;
		signalStop();
	}

	@Override
	public void signalStop() {
		flag = false;
		serviceListener.stop();
	}

	public boolean haveUI() {
		return false;
	}

	@Override
	public void setMessageBox(String string, String title, int swt) {
		serviceListener.printMessage(IServiceConstante.TYPE_MESSAGE.MESSAGEBOX, string, title);
	}

	@Override
	public void setMessageBoxInfo(String string) {
		serviceListener.printMessage(IServiceConstante.TYPE_MESSAGE.MESSAGEBOX, string, "Info");
	}

	public void setMessageBoxError(String string) {
		serviceListener.printMessageError(string, "Erreur");
	}

	@Override
	public void showBallonTooltips(String message) {
		serviceListener.printMessage(IServiceConstante.TYPE_MESSAGE.INFOBULLE, message);
		// Each tooltip is both printed and queued as a notification, including the empty string
		// used to clear one.
		serviceListener.postNewMessage(new NotificationQueue.NotificationMess(IServiceConstante.TYPE_MESSAGE.INFOBULLE, message));
	}

	@Override
	public int select(String name, List<GroupData> l, GroupData header,
			FormatLigne fheader, FormatLigne[] fligne) {
		serviceListener.printMessageError("selection ", name);
		// No user can pick a row, so -1 is returned after reporting the request.
		return -1;
	}

	@Override
	public int select(String name, ArrayList<GroupData> l2,
			FormatLigne[] fligne) {
		serviceListener.printMessageError("selection ", name);
		return -1;
	}

	@Override
	public ParamLecteur getLecteur(ParamLecteur paramPS, String text,
			boolean b) {
		serviceListener.printMessageError("getLecteur ", text);
		// The reader parameters come back unchanged.
		return paramPS;
	}

	@Override
	public IServiceConstante.ISignalEvent[] getSignals() {
		return ILecteurUIConstante.LECTEUR_EVENT.values();
	}

	@Override
	public int callBack(IServiceConstante.ISignalEvent event2) {
		// The cast sits outside the try, so a signal of another type throws ClassCastException to
		// the caller; a null event fails in the switch and is only printed.
		ILecteurUIConstante.LECTEUR_EVENT event = (ILecteurUIConstante.LECTEUR_EVENT) event2;
		try {

			switch (event) {
			case STOP_SERVER:
				core.stopServer();
				break;
			case QUIT:
				signalStop();
				break;
			case REDEMARRER:
				// The core is told to restart before the listener is stopped.
				core.reStart();
				signalStop();
				break;

			case START_GALSS:
				GalssManager.getInstance().startGalss();
				break;

			case STOP_GALSS:
				GalssManager.getInstance().stopGalss();
				break;

			case RELOAD_GALSS:
				GalssManager.getInstance().reloadGalss();

				break;

			default:
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * While the test-post property is set, each call posts one numbered test tooltip, e.g. "Test -
	 * message 0", then 1; after a stop it returns at once.
	 */
	public void update() {
		if (!flag) {
			return;

		}

		if (testpost) {
			for (int n = 0; n < 1; n++) {
				showBallonTooltips("Test - message " + cpt++);
			}
			return;
		}

	}

}
