/*
 * Tests LogManager's log files and dump folders. Each test first points setLogFolder at its own
 * temporary folder. A LogID named n then writes n.log at the root and puts dumps under dump/n.
 * logLine checks the pipe-separated line format and delivery to listeners. dumpFolders checks that
 * dump folders rotate and that the NULL mode writes nothing.
 */
package melmevan.filemanager.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import melmevan.filemanager.log.info.LogInfo;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Une ligne yyyyMMddHHmmss|NATURE|TYPE|code hexa|libelle|emplacement dans le fichier du log et pour ses écouteurs. */
	@Test
	public void logLine() throws Exception {
		LogManager.setLogFolder(tmp.getRoot().getPath());
		LogFile lf = LogManager.getInstance().getLogFile(new ILogID.LogID("essai", 2, IFolder.DumpFolder.NULL));
		List<LogInfo> recu = new ArrayList<LogInfo>();
		// The listener collects every LogInfo the manager passes on, which lets the test check
		// that li reached it.
		LogManager.getInstance().addListener(recu::add);
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
		// The newline in the message is written as "{}", so every entry stays on one line of the
		// file.
		LogInfo li = new LogInfo(c.getTime(), 0x1f, "a\nb", LogInfo.Nature.ERROR, LogInfo.TypeError.SSV, "ici");
		lf.add(li);
		// With a null type, the type and code fields both stay empty even though a code is given,
		// and the missing location leaves the last field empty.
		lf.add(new LogInfo(c.getTime(), 0x1f, "info", LogInfo.Nature.INFO, null));
		assertEquals(List.of("20240102030405|ERROR|SSV|1f|a{}b|ici", "20240102030405|INFO|||info|"),
				Files.readAllLines(new File(tmp.getRoot(), "essai.log").toPath(), StandardCharsets.ISO_8859_1));
		assertTrue(recu.contains(li));
		// A null LogID gives null rather than a log file.
		assertNull(LogManager.getInstance().getLogFile(null));
	}

	/** Chaque incFolder ouvre un dossier, seuls les nbDump derniers sont gardés ; DumpFolder.NULL n'écrit rien. */
	@Test
	public void dumpFolders() throws Exception {
		LogManager.setLogFolder(tmp.getRoot().getPath());
		// In Operation mode with a count of 2, only the two newest dump folders remain under
		// dump/dump.
		LogFile lf = LogManager.getInstance().getLogFile(new ILogID.LogID("dump", 2, IFolder.DumpFolder.Operation));
		IDump d = lf.createLogDumpExt(".xml", "Output");
		for (int i = 0; i < 3; i++) {
			d.incFolder(null);
			d.dumpBinary(new ByteArray("<a/>"), "xml " + i);
			d.dumpBinary(new ByteArray("<b/>"), null);
		}
		File[] dirs = new File(tmp.getRoot(), "dump/dump").listFiles();
		assertEquals(2, dirs.length);
		// The newer folder is taken to be the one with the greater name.
		File last = dirs[0].getName().compareTo(dirs[1].getName()) > 0 ? dirs[0] : dirs[1];
		String[] files = last.list();
		java.util.Arrays.sort(files);
		// Files are numbered in order within a folder, and a label has its spaces turned into
		// underscores: "xml 2" becomes 000_xml_2.xml. A null label gives just the number, 001.xml.
		assertArrayEquals(new String[] { "000_xml_2.xml", "001.xml" }, files);
		assertEquals("<b/>", new String(Files.readAllBytes(new File(last, "001.xml").toPath()), StandardCharsets.ISO_8859_1));

		LogFile sans = LogManager.getInstance().getLogFile(new ILogID.LogID("sans", 2, IFolder.DumpFolder.NULL));
		// With DumpFolder.NULL, dumpBinary creates no folder at all.
		sans.dumpBinary(new ByteArray("x"), "x");
		assertEquals(false, new File(tmp.getRoot(), "dump/sans").exists());
	}
}
