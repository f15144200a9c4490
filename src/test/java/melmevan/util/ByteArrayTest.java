/*
 * Checks ByteArray splitting on '|' and base64 encoding, and the round trip of a LogInfo error
 * through its remote log form.
 */
package melmevan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import melmevan.filemanager.log.info.LogInfo;

public class ByteArrayTest {

	/**
	 * Splits on '|' and converts each part, so that arrays of strings can be compared.
	 */
	private static String[] fields(ByteArray ba) {
		ByteArray[] t = ba.split((byte) '|');
		String[] s = new String[t.length];
		for (int i = 0; i < t.length; i++)
			s[i] = t[i].convertToString();
		return s;
	}

	/**
	 * Unlike String.split, trailing empty fields survive: "RETASSERT|1|cn||" gives five parts.
	 */
	@Test
	public void splitKeepsEmptyTrailingFields() {
		// the cancel reply is read at index 4
		assertArrayEquals(new String[] { "RETASSERT", "1", "cn", "", "" }, fields(new ByteArray("RETASSERT|1|cn||")));
		// GroupData output starts with the group name and keeps an empty value as an empty last
		// field.
		GroupData gd = new GroupData(1, "G", null);
		gd.set("a", "x");
		gd.set("b", "");
		assertArrayEquals(new String[] { "G", "x", "" }, fields(gd.convertToByteArray()));
	}

	@Test
	public void base64RoundTrip() {
		// All 256 byte values pass through the encoder, and the output must use only the base64
		// alphabet.
		byte[] bin = new byte[256];
		for (int i = 0; i < bin.length; i++)
			bin[i] = (byte) i;
		ByteArray b64 = new ByteArray(bin).encodeBase64();
		assertTrue(b64.convertToString().matches("[A-Za-z0-9+/=]+"));
		assertArrayEquals(bin, b64.decodeBase64().getBytes());
		// Accented text and '|' survive an encode followed by a decode.
		assertEquals("été|x", new ByteArray("été|x").encodeBase64().decodeBase64().convertToString());
	}

	@Test
	public void remoteErrorReadBack() {
		// The '|' in the label comes back as '/', keeping the wire field separator out of the
		// label, and ERROR comes back as REMOTE_ERROR.
		LogInfo sent = new LogInfo(null, 0xF003, "carte | absente", LogInfo.Nature.ERROR, null, "lecteur");
		ByteArray wire = sent.writeRemoteLog();
		assertTrue(LogInfo.isRemoteLog(wire));
		LogInfo read = LogInfo.remoteLog(wire);
		assertEquals(LogInfo.Nature.REMOTE_ERROR, read.getNature());
		assertEquals(0xF003, read.getCodeLow());
		assertEquals("carte / absente", read.getLibelle());
		assertEquals("lecteur", read.getEmplacement());
		// A line that is not in remote log form gives null rather than an exception.
		assertNull(LogInfo.remoteLog(new ByteArray("BENE|ERROR|x")));
	}
}
