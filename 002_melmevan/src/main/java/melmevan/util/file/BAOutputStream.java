package melmevan.util.file;

import melmevan.util.ByteArray;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * Flux de sortie vers un ByteArray.
 */
public class BAOutputStream extends OutputStream {
	private final ByteArray buffer = new ByteArray();

	@Override
	public void write(int b) {
		buffer.append(new byte[] { (byte) b });
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.append(Arrays.copyOfRange(b, off, off + len));
	}

	/**
	 * @return une copie des octets ecrits
	 */
	public ByteArray toByteArray() {
		return buffer.getByteArray();
	}
}
