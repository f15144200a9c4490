package melmevan.communication;

import melmevan.communication.TrameManager.Trame;
import melmevan.communication.trame.Balise;
import melmevan.communication.trame.Balise.BaliseMode;
import melmevan.communication.trame.TrameType;
import melmevan.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Lecture des trames écrites par TrameWrite. Le délai de chaque lecture est celui de la socket
 * (SO_TIMEOUT) ; timeOut borne en plus l'attente du début d'une trame quand on attend un message.
 */
public class TrameReader {
	private final InputStream in;
	private final BaliseMode mode;
	private final int baliseLength;
	private int timeOut = 0;

	public TrameReader(InputStream in, BaliseMode mode) {
		this.in = new BufferedInputStream(in);
		this.mode = mode;
		this.baliseLength = Balise.ENQ.getBaliseLength(mode);
	}

	/**
	 * @param timeOut attente maximale en ms du début d'un message (0 : sans limite)
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Lit la trame suivante.
	 *
	 * @param wait attente d'un message : les délais de la socket sont repris jusqu'à timeOut
	 * @return la trame, ou null si elle est endommagée (marqueur inconnu, entête, contrôle ou fin
	 *         faux) ; ce qui reste reçu est alors écarté
	 */
	public Trame read(boolean wait) throws IOException {
		byte[] balise = new byte[baliseLength];
		balise[0] = (byte) first(wait);
		readFully(balise, 1);
		TrameType type = null;
		for (TrameType t : TrameType.values())
			if (Arrays.equals(balise, t.getStart().getByteArray(mode).getBytes()))
				type = t;
		if (type == null)
			return damaged();
		if (!type.haveValue())
			return TrameManager.getInstance().buildTrame(type);
		try {
			byte[] head = new byte[TrameWrite.HEAD];
			readFully(head, 0);
			String h = new String(head, StandardCharsets.ISO_8859_1);
			long length = Long.parseLong(h.substring(0, 8), 16);
			long crc = Long.parseLong(h.substring(8), 16);
			if (length < 0 || length > Integer.MAX_VALUE)
				return damaged();
			byte[] data = in.readNBytes((int) length);
			if (data.length < length)
				throw new EOFException("Fin de flux");
			readFully(balise, 0);
			ByteArray segment = new ByteArray(data);
			if (TrameWrite.crc(segment) != crc || !Arrays.equals(balise, Balise.ETX.getByteArray(mode).getBytes()))
				return damaged();
			return TrameManager.getInstance().createTrameData(segment);
		} catch (NumberFormatException | SocketTimeoutException e) {
			// Entête illisible, ou longueur plus grande que ce qui a été envoyé.
			return damaged();
		}
	}

	private int first(boolean wait) throws IOException {
		long start = System.currentTimeMillis();
		while (true) {
			try {
				int b = in.read();
				if (b < 0)
					throw new EOFException("Fin de flux");
				return b;
			} catch (SocketTimeoutException e) {
				if (!wait || (timeOut > 0 && System.currentTimeMillis() - start >= timeOut))
					throw e;
			}
		}
	}

	private void readFully(byte[] b, int off) throws IOException {
		while (off < b.length) {
			int n = in.read(b, off, b.length - off);
			if (n < 0)
				throw new EOFException("Fin de flux");
			off += n;
		}
	}

	private Trame damaged() throws IOException {
		while (in.available() > 0)
			in.skip(in.available());
		return null;
	}
}
