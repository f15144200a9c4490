package melmevan.net.server;

import melmevan.communication.priorite.PrioriteExecutorService;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FatalException;
import melmevan.exception.OperationNonPermise;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.ILogID;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.structure.SectionServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serveur TCP sur le port de sa section : chaque connexion acceptée est traitée dans son propre
 * thread par une nouvelle instance de la classe de traitement.
 */
public class Server {
	private final SectionServer section;
	private final Class<? extends CommunicationCore> classConnect;
	private ServerSocket serverSocket;
	private ExecutorService connections;
	private Thread acceptor;

	public Server(SectionServer section, Class<? extends CommunicationCore> classConnect) throws FatalException {
		if (section == null)
			throw new FatalException("Section serveur absente", null);
		try {
			classConnect.getConstructor();
		} catch (NoSuchMethodException e) {
			throw new FatalException("Traitement sans constructeur public : " + classConnect.getName(), e);
		}
		this.section = section;
		this.classConnect = classConnect;
	}

	/** Ouvre le port et accepte les connexions ; sans effet si le serveur tourne. */
	public synchronized void start() throws FatalException {
		if (running())
			return;
		ServerSocket ss = null;
		try {
			ss = new ServerSocket();
			ss.setReuseAddress(true);
			if (section.getBufferSize() > 0)
				ss.setReceiveBufferSize(section.getBufferSize());
			ss.bind(new InetSocketAddress(section.getPort()));
		} catch (IOException e) {
			try {
				if (ss != null)
					ss.close();
			} catch (IOException e1) {
				ExceptionMelmevan.ignore(e1, "Server.start");
			}
			throw new FatalException("Ouverture du port " + section.getPort() + " (" + section.getName() + ")", e);
		}
		final ServerSocket bound = ss;
		serverSocket = bound;
		connections = Executors.newCachedThreadPool(new PrioriteExecutorService.DaemonFactory("Connexion " + section.getName()));
		acceptor = new Thread(() -> accept(bound), "Server " + section.getName());
		acceptor.start();
	}

	/**
	 * Ferme le port ; les connexions en cours vont à leur terme (au plus le timeout de la section)
	 * avant le retour, le programme pouvant s'arrêter ensuite.
	 */
	public synchronized void stop() throws IOException {
		if (serverSocket != null) {
			serverSocket.close();
			connections.shutdown();
			try {
				// The port is freed once the accepting thread has left accept(): a start can follow.
				acceptor.join();
				connections.awaitTermination(section.getTimeOut(), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public synchronized boolean running() {
		return serverSocket != null && !serverSocket.isClosed();
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				connections.execute(() -> serve(s));
			} catch (IOException e) {
				if (!ss.isClosed())
					log(null, new OperationNonPermise(e));
			}
		}
	}

	private void serve(Socket s) {
		CommunicationCore core = null;
		try (s) {
			s.setTcpNoDelay(section.isTcpNoDelay());
			s.setSoTimeout(section.getTimeOut());
			if (section.getBufferSize() > 0)
				s.setSendBufferSize(section.getBufferSize());
			core = classConnect.getConstructor().newInstance();
			LogFile lf = core.getLogFile();
			IDump dump = lf == null ? null : lf.createLogDump(section.getName());
			core.run(new CommunicationCore.CommunicationFlow(s, section, dump));
		} catch (ExceptionMelmevan e) {
			log(core, e);
		} catch (Exception e) {
			log(core, new OperationNonPermise(e));
		}
	}

	/** Erreur dans le log du traitement, à défaut dans celui de la section. */
	private void log(CommunicationCore core, ExceptionMelmevan e) {
		LogFile lf = core == null ? null : core.getLogFile();
		if (lf == null)
			lf = LogManager.getInstance().getLogFile(ILogID.LogID.getLogOutModuleID(section.getName()));
		lf.add(e.createLogInfo());
	}
}
