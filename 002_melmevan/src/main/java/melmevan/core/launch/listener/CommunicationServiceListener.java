/*
 * Serves the service port on the loopback address. open binds the port and starts an accept
 * thread, and each accepted socket gets a Connection thread. Each connection opens a listener
 * session, then loops: it receives a request through a Protocole, hands it to the listener's
 * traitement, and sends the reply. The loop ends when the connection fails or close sets closed.
 * The closed flag and each connection's busy flag let close spare a request that is being
 * answered.
 */
package melmevan.core.launch.listener;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.structure.SectionServer;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Port du service, ouvert sur cette machine seulement (les clients sont les sessions de bureau) :
 * chaque client garde sa connexion et y envoie ses requêtes l'une après l'autre, avec le protocole
 * des modules.
 */
public class CommunicationServiceListener {

	private final int port;
	private final BaliseMode mode;
	private final int timeOut;
	private final boolean useack;
	private final int maxnack;
	private final LogFile log;
	private final AbstractServiceListener listener;
	private ServerSocket serverSocket;
	private volatile boolean closed = false;
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

	/** Options par défaut des sections : mode text, délai de 5 s, sans acquittement. */
	public CommunicationServiceListener(int port, AbstractServiceListener listener, LogFile log) {
		this.port = port;
		this.mode = BaliseMode.text;
		this.timeOut = 5000;
		this.useack = false;
		// Handed to setCountNack on each connection.
		this.maxnack = 5;
		this.listener = listener;
		this.log = log;
	}

	public CommunicationServiceListener(SectionServer section, AbstractServiceListener listener, LogFile log) {
		this.port = section.getPort();
		this.mode = section.getMode();
		this.timeOut = section.getTimeOut();
		this.useack = section.isUseack();
		this.maxnack = section.getMaxnack();
		this.listener = listener;
		this.log = log;
	}

	public int getPort() {
		return port;
	}

	/**
	 * close never resets serverSocket, so once a socket is kept, every later call returns here.
	 */
	synchronized void open() throws IOException {
		if (serverSocket != null)
			return;
		ServerSocket ss = new ServerSocket();
		// SO_REUSEADDR only takes effect when set before bind; it lets the port be bound again
		// while old connections linger.
		ss.setReuseAddress(true);
		try {
			ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (IOException e) {
			// A failed bind closes the unbound socket and leaves serverSocket null, so a later
			// open can try again.
			ss.close();
			throw e;
		}
		serverSocket = ss;
		// The thread starts only after serverSocket is set, because accept reads that field.
		new Thread(this::accept, "Service " + port).start();
	}

	/** Ferme le port et les connexions sans requête en cours ; les autres après leur réponse. */
	synchronized void close() {
		// closed is set first so each connection loop stops after its current reply instead of
		// taking another request.
		closed = true;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			ExceptionMelmevan.ignore(e, "CommunicationServiceListener.close");
		}
		// A connection that is not busy is blocked reading; closing its socket makes that read
		// fail. A busy one sends its reply, sees closed, and closes itself.
		for (Connection c : connections)
			if (!c.busy)
				c.close();
	}

	private void accept() {
		// Local copy of the socket this thread serves; closing it makes accept throw and the loop
		// end.
		ServerSocket ss = serverSocket;
		while (!ss.isClosed()) {
			try {
				Connection c = new Connection(ss.accept());
				connections.add(c);
				new Thread(c, "Service " + port + " " + c.socket.getInetAddress()).start();
			} catch (IOException e) {
				// After close, the exception is the expected end of accept and is not logged;
				// other errors are logged and accepting continues.
				if (!ss.isClosed())
					add(new LogInfo(0, "Service " + port + " : " + e, LogInfo.Nature.ERROR));
			}
		}
	}

	private void add(LogInfo info) {
		if (log != null)
			log.add(info);
	}

	private class Connection implements Runnable {
		final Socket socket;
		volatile boolean busy = false;

		Connection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			// One session per connection, so the user, the notify choice and the queued messages
			// are kept per client.
			AbstractServiceListener.Session session = listener.openSession();
			add(new LogInfo("Connexion " + socket.getInetAddress() + ":" + socket.getPort()));
			try {
				// Reads wait at most timeOut ms (5000 by default) and then throw
				// SocketTimeoutException, an IOException.
				socket.setSoTimeout(timeOut);
				Protocole p = new Protocole(new TrameReader(socket.getInputStream(), mode),
						new TrameWrite(socket.getOutputStream(), mode));
				p.setName("Service " + port);
				p.setAckControl(useack);
				p.setCountNack(maxnack);
				while (!closed) {
					ArrayList<ByteArray> request = p.modeReceve(false);
					// busy covers only the handling and the reply, the window close must not cut.
					busy = true;
					p.modeSend(listener.traitement(session, request), false);
					busy = false;
				}
			} catch (IOException | ExceptionMelmevan e) {
				// The client left, or the service closed the connection.
				add(new LogInfo("Fin de connexion " + socket.getInetAddress() + ":" + socket.getPort() + " : " + e.getMessage()));
			} finally {
				// Runs however the loop ends: the session stops getting posted messages, and the
				// connection leaves the list before its socket is closed.
				listener.closeSession(session);
				connections.remove(this);
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				ExceptionMelmevan.ignore(e, "CommunicationServiceListener.close");
			}
		}
	}
}
