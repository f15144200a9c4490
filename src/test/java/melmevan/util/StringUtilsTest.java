/*
 * Runs StringUtils.main with System.out swapped for a buffer, restored in finally, and expects
 * nine lines, each ending in " true". Splitting on \R accepts any line break, so the count holds
 * whatever line separator the output uses.
 */
package melmevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void mainChecksPass() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			StringUtils.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().trim().split("\\R");
		assertEquals(9, lines.length);
		for (String l : lines)
			assertTrue(l, l.endsWith(" true"));
	}
}
