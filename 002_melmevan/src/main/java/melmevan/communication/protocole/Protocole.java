package melmevan.communication.protocole;

import melmevan.communication.TrameManager.Trame;
import melmevan.communication.TrameReader;
import melmevan.communication.TrameWrite;
import melmevan.communication.trame.TrameType;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ProtocoleException;
import melmevan.exception.ProtocoleException.ProtocoleExceptionEnum;
import melmevan.exception.TimeOutException;
import melmevan.filemanager.log.IDump;
import melmevan.util.ByteArray;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Echange d'un message (liste de segments) :
 * <ul>
 * <li>l'émetteur envoie ENQ, le récepteur répond ACK ;</li>
 * <li>chaque segment part dans une trame DATA ; avec le contrôle d'acquittement, le récepteur
 * répond ACK, ou NACK pour une trame endommagée, qui est alors renvoyée (countNack fois au plus) ;</li>
 * <li>EOT clôt le message.</li>
 * </ul>
 * Le test de vie est un ENQ seul, auquel le récepteur en attente d'un message répond ACK.
 */
public class Protocole {
	protected final TrameReader reader;
	protected final TrameWrite writer;
	private String name = "";
	private IDump log;
	private boolean ackControl = false;
	private int countNack = 5;

	public Protocole(TrameReader reader, TrameWrite writer) {
		this.reader = reader;
		this.writer = writer;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Dump des segments échangés (null : pas de dump). */
	public void setLog(IDump log) {
		this.log = log;
	}

	public void setAckControl(boolean ackControl) {
		this.ackControl = ackControl;
	}

	public void setCountNack(int countNack) {
		this.countNack = countNack;
	}

	/** Vérifie que le correspondant répond. */
	public void testLife() throws ExceptionMelmevan {
		try {
			writer.write(TrameType.ENQ);
			expect(reader.read(false), TrameType.ACK);
		} catch (IOException e) {
			throw error(e);
		}
	}

	/**
	 * @param dump les segments sont écrits dans le dump du protocole
	 */
	public void modeSend(ArrayList<ByteArray> lst, boolean dump) throws ExceptionMelmevan {
		try {
			writer.write(TrameType.ENQ);
			expect(reader.read(false), TrameType.ACK);
			for (ByteArray segment : lst)
				sendData(segment);
			writer.write(TrameType.EOT);
		} catch (IOException e) {
			throw error(e);
		}
		if (dump)
			CommunCompute.writeLog(log, lst);
	}

	private void sendData(ByteArray segment) throws IOException, ExceptionMelmevan {
		int nack = 0;
		while (true) {
			writer.write(segment);
			if (!ackControl)
				return;
			Trame t = reader.read(false);
			if (t != null && t.getType() == TrameType.ACK)
				return;
			expect(t, TrameType.NACK);
			if (++nack > countNack)
				throw new ProtocoleException(name + " : trame refusée " + nack + " fois", null, ProtocoleExceptionEnum.Exception);
		}
	}

	/**
	 * Attend un message ; les tests de vie reçus avant lui sont acquittés.
	 *
	 * @param dump les segments reçus sont écrits dans le dump du protocole
	 */
	public ArrayList<ByteArray> modeReceve(boolean dump) throws ExceptionMelmevan {
		ArrayList<ByteArray> lst = new ArrayList<ByteArray>();
		try {
			expect(reader.read(true), TrameType.ENQ);
			writer.write(TrameType.ACK);
			int nack = 0;
			while (true) {
				Trame t = reader.read(lst.isEmpty());
				if (t == null) {
					if (!ackControl || ++nack > countNack)
						throw new ProtocoleException(name + " : trame endommagée", null, ProtocoleExceptionEnum.Exception);
					writer.write(TrameType.NACK);
				} else if (t.getType() == TrameType.DATA) {
					lst.add(t.getValeur().getByteArray());
					nack = 0;
					if (ackControl)
						writer.write(TrameType.ACK);
				} else if (t.getType() == TrameType.ENQ && lst.isEmpty()) {
					writer.write(TrameType.ACK);
				} else {
					expect(t, TrameType.EOT);
					break;
				}
			}
		} catch (IOException e) {
			throw error(e);
		}
		if (dump)
			CommunCompute.writeLog(log, lst);
		return lst;
	}

	private void expect(Trame t, TrameType type) throws ProtocoleException {
		if (t == null || t.getType() != type)
			throw new ProtocoleException(name + " : " + type + " attendu, reçu " + (t == null ? "trame endommagée" : t.getType()), null,
					ProtocoleExceptionEnum.Exception);
	}

	private ExceptionMelmevan error(IOException e) {
		if (e instanceof SocketTimeoutException)
			return new TimeOutException(name + " : délai d'attente dépassé", e, 0);
		return new ProtocoleException(name + " : " + e.getMessage(), e, ProtocoleExceptionEnum.IOException);
	}
}
