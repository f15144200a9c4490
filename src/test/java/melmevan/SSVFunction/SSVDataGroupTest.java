/*
 * Writes reply segments into a block sequence as groups and reads them back as segments. The group
 * definitions come from the shipped files copied into ./config, as in CSVDefinitionBlocTest. The
 * round trip uses one long segment, and the test also checks a partial read, a truncated buffer
 * and an unknown group name.
 */
package melmevan.SSVFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import melmevan.exception.ParameterException;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The block sequence exchanged with the SSV library: reply segments written as groups, read back
 * as segments, with the group definitions shipped in run/config (copied to ./config).
 */
public class SSVDataGroupTest {

	private static final File CONFIG = new File("config");
	private static boolean copie;

	@BeforeClass
	public static void copie() throws Exception {
		// If ./config already exists, nothing is copied and efface keeps it.
		copie = CONFIG.mkdir();
		if (copie)
			for (File f : new File("run/config").listFiles((d, n) -> n.startsWith("groupe")))
				Files.copy(f.toPath(), new File(CONFIG, f.getName()).toPath());
	}

	@AfterClass
	public static void efface() {
		if (copie) {
			for (File f : CONFIG.listFiles())
				f.delete();
			CONFIG.delete();
		}
	}

	/**
	 * Reads groups from the first size bytes, stopping per stop, and turns each group back into
	 * its segment text through writeDataSegment.
	 */
	private static List<String> read(byte[] data, int size, int stop) throws Exception {
		SSVDataBlockSeq seq = new SSVDataBlockSeq();
		seq.attach(data);
		List<String> l = new ArrayList<String>();
		for (SSVDataGroupReader g : SSVDataGroupReader.readGroupSeqStopAt(seq, size, stop)) {
			ByteArray b = new ByteArray();
			g.writeDataSegment(b);
			l.add(b.convertToString());
		}
		return l;
	}

	@Test
	public void segmentsWrittenAsGroupsReadBack() throws Exception {
		// a 300-character field: its length and its group's take more than one byte
		List<String> segments = Arrays.asList("IDPS|00|8|810001234567|3|22|" + "M".repeat(300) + "|CLAIRE", "SITPS|01||00",
				"LECTEUR|A|B|C");
		List<ByteArray> in = new ArrayList<ByteArray>();
		for (String s : segments)
			in.add(new ByteArray(s));
		SSVDataBlockSeq seq = new SSVDataBlockSeq();
		// One group per input segment.
		assertEquals(3, SSVDataGroupWriter.writeGroupSeq(seq, in).size());
		byte[] data = seq.writeData();
		assertEquals(61, data[data.length - 8]);
		// With stop -1 all three segments come back; with stop 2, only the first two.
		assertEquals(segments, read(data, data.length, -1));
		assertEquals(segments.subList(0, 2), read(data, data.length, 2));
		try {
			// A size one byte short of the data makes the reader throw, with both lengths in the
			// message.
			read(data, data.length - 1, -1);
			fail("données tronquées");
		} catch (ParameterException e) {
			assertEquals("Données SSV tronquées (" + data.length + " > " + (data.length - 1) + ")", e.getMessage());
		}
		try {
			// A segment whose first field names no defined group is rejected at write time.
			SSVDataGroupWriter.writeGroupSeq(new SSVDataBlockSeq(), Arrays.asList(new ByteArray("INCONNU|1")));
			fail("groupe inconnu");
		} catch (ParameterException e) {
			assertEquals("Groupe inconnu : \"INCONNU\"", e.getMessage());
		}
	}
}
