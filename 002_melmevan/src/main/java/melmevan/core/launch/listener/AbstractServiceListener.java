package melmevan.core.launch.listener;

import melmevan.core.ManifestExport;
import melmevan.core.launch.service.IServiceConstante;
import melmevan.core.launch.service.LogErrService;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.net.server.Server;
import melmevan.ui.log.LogListenerService;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Service d'un module sans fenêtre : il répond sur son port (CommunicationServiceListener) aux
 * clients de bureau des sessions, passe leurs signaux au module (IServiceCallBack) et leur garde
 * les messages du module (bulles, boîtes) jusqu'à leur prochaine demande.
 */
public abstract class AbstractServiceListener implements IServiceConstante {

	/**
	 * Le module qui reçoit les signaux des clients.
	 */
	public interface IServiceCallBack {
		/** @return les signaux reconnus, chacun par ses mots (getCmdArgs) */
		ISignalEvent[] getSignals();

		int callBack(ISignalEvent event);
	}

	/** Un client connecté. */
	static class Session {
		final NotificationQueue queue = new NotificationQueue();
		volatile boolean notify = true;
		volatile String user = "";
	}

	private final String name;
	private final LogFile log;
	private IServiceCallBack callBack;
	private CommunicationServiceListener communication;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final CountDownLatch stopped = new CountDownLatch(1);
	private volatile boolean stopping = false;

	public AbstractServiceListener(String name, LogFile log) {
		this.name = name;
		this.log = log;
	}

	/** @return le serveur du module, dont l'état est donné aux clients */
	public abstract Server getServer();

	public abstract int traitementShowLog(ByteArray[] args, ArrayList<ByteArray> lstSend);

	/**
	 * Requête qui n'est ni une commande du service ni un signal ; sans réponse dans lstSend, elle
	 * est refusée.
	 */
	public abstract int traitementService(ByteArray[] args, ArrayList<ByteArray> lstSend);

	public void attach(IServiceCallBack callBack, CommunicationServiceListener communication) {
		this.callBack = callBack;
		this.communication = communication;
	}

	/**
	 * Ouvre le port du service : les clients sont servis dès lors. Un port qui ne s'ouvre pas est
	 * noté dans le log ; le module tourne alors sans ses clients.
	 */
	public void createTask() {
		try {
			communication.open();
			printService("Service " + name + " : écoute sur le port " + communication.getPort());
		} catch (IOException e) {
			LogErrService.addErr(log, "Service " + name + " port " + communication.getPort(), e);
		}
	}

	/** Tient le thread appelant jusqu'à stop. */
	public void start() {
		try {
			stopped.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Ferme le port ; une requête en cours reçoit encore sa réponse. */
	public void stop() {
		stopping = true;
		if (communication != null)
			communication.close();
		stopped.countDown();
	}

	public void printService(String message) {
		if (log != null)
			log.add(new LogInfo(message));
	}

	public void printMessage(TYPE_MESSAGE type, String message) {
		printMessage(type, message, "");
	}

	/**
	 * Note le message ; une boîte est aussi postée aux clients. Une bulle n'est que notée : c'est
	 * postNewMessage qui la donne aux clients qui veulent les notifications.
	 */
	public void printMessage(TYPE_MESSAGE type, String message, String title) {
		printService(type + (StringUtils.isEmpty(title) ? "" : " " + title) + " : " + message);
		if (type != TYPE_MESSAGE.INFOBULLE)
			postNewMessage(new NotificationQueue.NotificationMess(type, message, title));
	}

	public void printMessageError(String message, String title) {
		printMessage(TYPE_MESSAGE.ERREUR, message, title);
	}

	/** Poste le message aux clients connectés ; une bulle seulement à ceux qui veulent les notifications. */
	public void postNewMessage(NotificationQueue.NotificationMess mess) {
		for (Session s : sessions)
			if (mess.getType() != TYPE_MESSAGE.INFOBULLE || s.notify)
				s.queue.add(mess);
	}

	/** Ajoute les maxLines dernières lignes du log, une par segment. */
	public void createSegment(LogListenerService logs, int maxLines, ArrayList<ByteArray> lstSend) {
		for (LogInfo li : logs.getLines(maxLines))
			lstSend.add(new ByteArray(li.writeMessage()));
	}

	Session openSession() {
		Session s = new Session();
		sessions.add(s);
		return s;
	}

	void closeSession(Session s) {
		sessions.remove(s);
	}

	boolean isStopping() {
		return stopping;
	}

	SERVER_STATUS getStatus() {
		if (stopping)
			return SERVER_STATUS.SERV_STOPPED;
		Server s = getServer();
		return s != null && s.running() ? SERVER_STATUS.SERV_OPEN : SERVER_STATUS.SERV_CLOSED;
	}

	/**
	 * Une requête d'un client : segment 0 = mots séparés par "|". Une erreur est la réponse
	 * (LogInfo.writeRemoteLog).
	 */
	ArrayList<ByteArray> traitement(Session session, ArrayList<ByteArray> lstReceve) {
		ArrayList<ByteArray> lstSend = new ArrayList<ByteArray>();
		try {
			if (lstReceve.isEmpty())
				throw new ParameterException("Requête vide", 1);
			ByteArray[] args = lstReceve.get(0).split((byte) '|');
			String[] words = new String[args.length];
			for (int i = 0; i < args.length; i++)
				words[i] = args[i].convertToString();
			switch (words[0]) {
			case CMD_STATUS:
				lstSend.add(new ByteArray(CMD_STATUS, "|", getStatus().name(), "|", SC_STATUS.SC_STARTED.name()));
				break;
			case CMD_USER:
				String user = words.length > 1 ? words[1] : "";
				if (!user.equals(session.user))
					printService("Session de " + user);
				session.user = user;
				lstSend.add(new ByteArray(REP_OK));
				break;
			case CMD_MESSAGES:
				for (NotificationQueue.NotificationMess m : session.queue.takeAll())
					lstSend.add(m.toSegment());
				break;
			case CMD_NOTIFY:
				session.notify = words.length > 1 && StringUtils.parseBoolean(words[1]);
				lstSend.add(new ByteArray(REP_OK));
				break;
			case CMD_SHOWLOG:
				traitementShowLog(args, lstSend);
				break;
			case CMD_APROPOS:
				ManifestExport.send(lstSend);
				break;
			default:
				ISignalEvent event = findSignal(words);
				if (event != null) {
					printService("Signal " + event.getTokenName() + (session.user.isEmpty() ? "" : " de " + session.user));
					callBack.callBack(event);
					lstSend.add(new ByteArray(REP_OK));
				} else {
					traitementService(args, lstSend);
					if (lstSend.isEmpty())
						throw new ParameterException("Commande Inconnue:\"" + String.join("|", words) + "\"", 1);
				}
			}
		} catch (ExceptionMelmevan e) {
			LogErrService.addErr(log, "Service " + name, e);
			lstSend.clear();
			lstSend.add(e.createLogInfo().writeRemoteLog());
		}
		return lstSend;
	}

	private ISignalEvent findSignal(String[] words) {
		if (callBack == null)
			return null;
		for (ISignalEvent e : callBack.getSignals())
			if (Arrays.equals(e.getCmdArgs(), words))
				return e;
		return null;
	}
}
