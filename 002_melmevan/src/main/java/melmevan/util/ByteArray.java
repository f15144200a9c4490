package melmevan.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

/**
 * Tampon d'octets extensible : segment des requetes, reponses et trames. Les chaines sont converties
 * en ISO-8859-1 (un caractere = un octet).
 */
public class ByteArray {

	/**
	 * Prefixes des reponses d'erreur et d'avertissement (LogInfo.writeRemoteLog) et des reponses en
	 * liste (TableManager.receveTable) : compares aux donnees recues, client et serveur.
	 */
	public static final ByteArray ERROR = constante("ERROR|");
	public static final ByteArray WARNING = constante("WARNING|");
	public static final ByteArray LISTE = constante("LISTE|");
	public static final ByteArray LIGNE = constante("LIGNE|");

	private static ByteArray constante(String s) {
		ByteArray ba = new ByteArray(s);
		ba.markReadOnly();
		return ba;
	}

	private byte[] data;
	private int length = 0;
	private boolean readOnly = false;

	public ByteArray() {
		this(16);
	}

	/**
	 * @param capacity taille initiale du tampon (vide)
	 */
	public ByteArray(int capacity) {
		data = new byte[Math.max(capacity, 0)];
	}

	public ByteArray(byte[] bytes) {
		this(bytes.length);
		append(bytes);
	}

	/**
	 * Concatenation des chaines : {"NBLEC|", "2"} donne "NBLEC|2". Une chaine null est ignoree.
	 */
	public ByteArray(String... items) {
		this(16);
		for (String s : items)
			append(s);
	}

	private void write(byte[] b, int off, int len) {
		if (readOnly)
			throw new UnsupportedOperationException("ByteArray en lecture seule");
		if (length + len > data.length)
			data = Arrays.copyOf(data, Math.max(length + len, data.length * 2));
		System.arraycopy(b, off, data, length, len);
		length += len;
	}

	public ByteArray append(byte[] b) {
		if (b != null)
			write(b, 0, b.length);
		return this;
	}

	public ByteArray append(String s) {
		if (s != null)
			append(s.getBytes(StandardCharsets.ISO_8859_1));
		return this;
	}

	public ByteArray append(ByteArray ba) {
		if (ba != null)
			write(ba.data, 0, ba.length);
		return this;
	}

	/**
	 * Ajoute les elements separes par sep, sans separateur devant le premier : ("|", "a", "", "b")
	 * ajoute "a||b".
	 */
	public ByteArray appendSeparator(String sep, String... items) {
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				append(sep);
			append(items[i]);
		}
		return this;
	}

	/**
	 * Decoupe sur sep en gardant les champs vides, y compris en fin : "A|1||" donne "A", "1", "", "".
	 */
	public ByteArray[] split(byte sep) {
		ArrayList<ByteArray> lst = new ArrayList<ByteArray>();
		int beg = 0;
		for (int i = 0; i < length; i++) {
			if (data[i] == sep) {
				lst.add(getNewByteArray(beg, i - beg));
				beg = i + 1;
			}
		}
		lst.add(getNewByteArray(beg, length - beg));
		return lst.toArray(new ByteArray[lst.size()]);
	}

	public int length() {
		return length;
	}

	public byte getByte(int i) {
		if (i < 0 || i >= length)
			throw new ArrayIndexOutOfBoundsException(i);
		return data[i];
	}

	public byte[] getBytes() {
		return Arrays.copyOf(data, length);
	}

	public byte[] getBytes(int off, int len) {
		if (off < 0 || len < 0 || off + len > length)
			throw new ArrayIndexOutOfBoundsException(off + len);
		return Arrays.copyOfRange(data, off, off + len);
	}

	public ByteArray getNewByteArray(int off, int len) {
		return new ByteArray(getBytes(off, len));
	}

	/**
	 * @return une copie modifiable
	 */
	public ByteArray getByteArray() {
		return getNewByteArray(0, length);
	}

	/**
	 * @return une copie de la fin, a partir de l'octet from
	 */
	public ByteArray getByteArray(int from) {
		return getNewByteArray(from, length - from);
	}

	public void removeFirst(int n) {
		if (readOnly)
			throw new UnsupportedOperationException("ByteArray en lecture seule");
		n = Math.min(Math.max(n, 0), length);
		System.arraycopy(data, n, data, 0, length - n);
		length -= n;
	}

	/**
	 * Toute modification leve ensuite UnsupportedOperationException (hashCode et equals dependent du
	 * contenu).
	 */
	public void markReadOnly() {
		readOnly = true;
	}

	public boolean startWith(ByteArray prefix) {
		if (prefix.length > length)
			return false;
		for (int i = 0; i < prefix.length; i++)
			if (data[i] != prefix.data[i])
				return false;
		return true;
	}

	public String convertToString() {
		return new String(data, 0, length, StandardCharsets.ISO_8859_1);
	}

	public String convertToString(String charset) {
		return new String(data, 0, length, Charset.forName(charset));
	}

	public ByteArray encodeBase64() {
		return new ByteArray(Base64.getEncoder().encode(getBytes()));
	}

	/**
	 * Les caracteres hors alphabet base64 (fins de ligne) sont ignores.
	 */
	public ByteArray decodeBase64() {
		return new ByteArray(Base64.getMimeDecoder().decode(getBytes()));
	}

	public InputStream inputStream() {
		return new ByteArrayInputStream(data, 0, length);
	}

	public void writeInto(OutputStream out) throws IOException {
		out.write(data, 0, length);
	}

	@Override
	public int hashCode() {
		int result = 1;
		for (int i = 0; i < length; i++)
			result = 31 * result + data[i];
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ByteArray other = (ByteArray) obj;
		return Arrays.equals(data, 0, length, other.data, 0, other.length);
	}

	@Override
	public String toString() {
		return convertToString();
	}
}
