package melmevan.net.client;

import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.protocole.Protocole;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ProtocoleException;
import melmevan.exception.ProtocoleException.ProtocoleExceptionEnum;
import melmevan.filemanager.log.LogFile;
import melmevan.structure.SectionClient;

import java.io.IOException;
import java.net.Socket;

/**
 * Connexion d'un client à un serveur, avec les options de communication de sa section.
 */
public class Client {
	protected final Socket socket;
	protected final SectionClient section;
	private final LogFile logFile;

	/**
	 * @param logFile log de la connexion, peut être null
	 */
	public Client(Socket socket, SectionClient section, LogFile logFile) {
		this.socket = socket;
		this.section = section;
		this.logFile = logFile;
	}

	/**
	 * Protocole sur la socket : délai de trame (timeout) sur la socket, délai de réponse
	 * (computeTimeout), mode des balises, acquittement et nombre de NACK de la section.
	 */
	public Protocole createProtocole() throws ExceptionMelmevan {
		try {
			socket.setSoTimeout(section.getTimeOut());
			TrameReader reader = new TrameReader(socket.getInputStream(), section.getMode());
			reader.setTimeOut(section.getComputetimeOut());
			Protocole p = newProtocole(reader, new TrameWrite(socket.getOutputStream(), section.getMode()));
			p.setAckControl(section.isUseack());
			p.setCountNack(section.getMaxnack());
			return p;
		} catch (IOException e) {
			throw new ProtocoleException("Création du protocole", e, ProtocoleExceptionEnum.IOException);
		}
	}

	/** Instance du protocole, pour une sous-classe qui a le sien. */
	protected Protocole newProtocole(TrameReader reader, TrameWrite writer) {
		return new Protocole(reader, writer);
	}

	public LogFile getLogFile() {
		return logFile;
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public boolean isInputShutdown() {
		return socket.isInputShutdown();
	}

	public boolean isOutputShutdown() {
		return socket.isOutputShutdown();
	}

	/** Ferme la socket ; une erreur de fermeture est ignorée. */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			ExceptionMelmevan.ignore(e, "Client.close");
		}
	}
}
