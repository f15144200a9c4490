package melmevan.net.server;

import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.IDump;
import melmevan.filemanager.log.LogFile;
import melmevan.structure.SectionServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Traitement d'une connexion acceptée par un Server. Le Server crée une instance par connexion
 * (constructeur public sans argument) et appelle run ; la connexion est fermée au retour.
 */
public abstract class CommunicationCore {
	private final LogFile logFile;

	/**
	 * @param logFile log du traitement : le dump de chaque connexion y est créé (null : sans dump)
	 */
	protected CommunicationCore(LogFile logFile) {
		this.logFile = logFile;
	}

	public LogFile getLogFile() {
		return logFile;
	}

	public abstract void run(CommunicationFlow communicationFlow) throws ExceptionMelmevan;

	/**
	 * Flux et options d'une connexion.
	 */
	public static class CommunicationFlow {
		private final Socket socket;
		private final InputStream input;
		private final OutputStream output;
		private final SectionServer section;
		private final IDump log;

		public CommunicationFlow(Socket socket, SectionServer section, IDump log) throws IOException {
			this.socket = socket;
			this.input = socket.getInputStream();
			this.output = socket.getOutputStream();
			this.section = section;
			this.log = log;
		}

		public InputStream getInput() {
			return input;
		}

		public OutputStream getOutput() {
			return output;
		}

		public BaliseMode getMode() {
			return section.getMode();
		}

		public int getTimeOut() {
			return section.getTimeOut();
		}

		/** Adresse du client. */
		public InetAddress getInetAddress() {
			return socket.getInetAddress();
		}

		/** Dump de la connexion, null sans log. */
		public IDump getLog() {
			return log;
		}

		public boolean isUseack() {
			return section.isUseack();
		}

		public int getMaxnack() {
			return section.getMaxnack();
		}
	}
}
