package melmevan.core.launch.listener;

import melmevan.communication.priorite.PrioriteExecutorService;
import melmevan.core.launch.service.IServiceConstante;
import melmevan.core.launch.service.LogErrService;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.OperationNonPermise;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.util.ByteArray;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

import com.mirilio.desktop.user.DesktopManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;

/**
 * Client de bureau d'un service : il demande chaque seconde l'état du service et ses messages, les
 * donne à l'affichage (IUpdateStatus), et envoie les signaux de l'utilisateur hors du thread de
 * l'affichage (sendSignal).
 */
public class UIServiceClient implements IServiceConstante {

	/**
	 * L'affichage du client.
	 */
	public interface IUpdateStatus {
		/** L'état du service a été relu (thread du client). */
		void updateStatus();

		/** Une bulle du service. */
		void displayNotification(NotificationQueue.NotificationMess mess);

		/** Une boîte de message du service. */
		void setMessageBox(String message, String title, int style);
	}

	public static final int PERIOD = 1000;
	/** Demandes sans réponse après lesquelles un service jamais joint est tenu pour absent. */
	public static final int MAX_FAIL = 30;

	private final String name;
	private final ConnectionServiceClient connection;
	private final IUpdateStatus ui;
	private final LogFile log;
	private final ExecutorService signals;
	private final ExecutorService boxes;
	private ScheduledExecutorService task;
	private volatile SERVER_STATUS servStatus = null;
	private volatile SC_STATUS scStatus = null;
	private volatile boolean notify = true;
	private volatile boolean connected = false;
	private volatile int failures = 0;

	public UIServiceClient(String name, ConnectionServiceClient connection, IUpdateStatus ui, LogFile log) {
		this.name = name;
		this.connection = connection;
		this.ui = ui;
		this.log = log;
		this.signals = Executors.newSingleThreadExecutor(new PrioriteExecutorService.DaemonFactory("Signal " + name));
		this.boxes = Executors.newSingleThreadExecutor(new PrioriteExecutorService.DaemonFactory("Boite " + name));
	}

	/** Lance la relève périodique de l'état et des messages. */
	public synchronized void createTask() {
		if (task != null)
			return;
		task = Executors.newSingleThreadScheduledExecutor(new PrioriteExecutorService.DaemonFactory("Etat " + name));
		task.scheduleWithFixedDelay(this::poll, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
	}

	public synchronized void exitTask() {
		if (task != null)
			task.shutdownNow();
		signals.shutdownNow();
		boxes.shutdownNow();
		connection.close();
	}

	private void poll() {
		try {
			refreshStatus();
			if (servStatus != SERVER_STATUS.SERV_STOPPED && connected)
				receveMessages();
			ui.updateStatus();
		} catch (RuntimeException e) {
			LogErrService.addErr(log, name, e);
		}
	}

	private void receveMessages() {
		try {
			for (ByteArray segment : connection.send(CMD_MESSAGES)) {
				final NotificationQueue.NotificationMess m = NotificationQueue.NotificationMess.fromSegment(segment);
				if (m == null)
					continue;
				if (m.getType() == TYPE_MESSAGE.INFOBULLE)
					ui.displayNotification(m);
				else
					// A box waits for the user: it must hold neither the status requests nor the signals.
					boxes.execute(() -> ui.setMessageBox(m.getMessage(), m.getTitle(),
							(m.getType() == TYPE_MESSAGE.ERREUR ? SWT.ICON_ERROR : SWT.ICON_INFORMATION) | SWT.OK));
			}
		} catch (ExceptionMelmevan e) {
			failed();
		}
	}

	/**
	 * Relit l'état du service. Un service joint puis perdu, ou jamais joint après MAX_FAIL
	 * demandes, passe à SERV_STOPPED.
	 */
	public void refreshStatus() {
		try {
			ArrayList<ByteArray> r = connection.send(CMD_STATUS);
			String[] f = r.isEmpty() ? new String[0] : r.get(0).convertToString().split("\\|");
			if (f.length < 3 || !CMD_STATUS.equals(f[0]))
				throw new OperationNonPermise("Réponse d'état invalide");
			servStatus = EnumUtil.getEnumValue(SERVER_STATUS.class, f[1]);
			scStatus = EnumUtil.getEnumValue(SC_STATUS.class, f[2]);
			connected = true;
			failures = 0;
		} catch (ExceptionMelmevan e) {
			failed();
		}
	}

	private void failed() {
		failures++;
		scStatus = SC_STATUS.SC_STOPPED;
		servStatus = connected || failures >= MAX_FAIL ? SERVER_STATUS.SERV_STOPPED : SERVER_STATUS.SERV_CLOSED;
	}

	/** Donne au service l'utilisateur de cette session. */
	public void refreshUser() {
		String user = System.getProperty("desktop_user", "");
		if (StringUtils.isEmpty(user))
			user = DesktopManager.getInstance().getCurrentUser();
		try {
			connection.send(CMD_USER, user);
		} catch (ExceptionMelmevan e) {
			failed();
		}
	}

	public SC_STATUS getScStatus() {
		return scStatus;
	}

	public SERVER_STATUS getServStatus() {
		return servStatus;
	}

	/** Le service a été joint puis perdu, ou s'arrête. */
	public boolean serverClosed() {
		return connected && servStatus == SERVER_STATUS.SERV_STOPPED;
	}

	/** Le service n'a jamais répondu. */
	public boolean serverNotResponding() {
		return !connected && failures >= MAX_FAIL;
	}

	public boolean isNotify() {
		return notify;
	}

	/** Exécute l'envoi d'un signal hors du thread de l'affichage, l'un après l'autre. */
	public void sendSignal(Runnable signal) {
		signals.execute(signal);
	}

	public ArrayList<ByteArray> sendCmd(ISignalEvent event) throws ExceptionMelmevan {
		return sendCmd(event.getCmdArgs());
	}

	/**
	 * @return la réponse du service
	 * @throws ExceptionMelmevan le service a refusé la requête, ou ne l'a pas reçue
	 */
	public ArrayList<ByteArray> sendCmd(String[] words) throws ExceptionMelmevan {
		ArrayList<ByteArray> r = connection.send(words);
		for (ByteArray segment : r)
			if (LogInfo.isRemoteLog(segment) && LogInfo.remoteLog(segment).getNature().isError())
				throw new OperationNonPermise(LogInfo.remoteLog(segment).writeDisplayMessage());
		return r;
	}

	/** Demande ou non les bulles du service. */
	public void sendCmdNotify(boolean notify) {
		this.notify = notify;
		try {
			connection.send(CMD_NOTIFY, notify ? "1" : "0");
		} catch (ExceptionMelmevan e) {
			LogErrService.addErr(log, name, e);
		}
	}

	/** @return les dernières lignes du log du service, ou le segment de son erreur */
	public ArrayList<ByteArray> sendCmdShowLog() throws ExceptionMelmevan {
		return connection.send(CMD_SHOWLOG);
	}
}
