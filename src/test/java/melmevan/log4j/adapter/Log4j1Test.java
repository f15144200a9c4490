/*
 * Checks the Log4j 1 adapter end to end. An XML configuration sends the root logger to the
 * adapter's file appender, a logger from Log4jFactory writes a trace and an error with its
 * exception, and the file is read back. The root logger's appenders and level are global to the
 * JVM, so they are saved first and restored in finally, which keeps other tests' logging unchanged
 * even if an assertion fails.
 */
package melmevan.log4j.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4j1Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Configuration XML, traces, fichiers du logger racine, ecriture sur disque. */
	@Test
	@SuppressWarnings("unchecked")
	public void configuresLogsListsAndFlushes() throws Exception {
		Logger root = Logger.getRootLogger();
		List<Appender> saved = Collections.list(root.getAllAppenders());
		Level level = root.getLevel();
		File log = new File(tmp.getRoot(), "essai.log");
		File xml = tmp.newFile("log4j.xml");
		// The root level ALL lets the trace through, and the pattern "%p %m%n" gives lines such as
		// "TRACE premiere".
		Files.write(xml.toPath(), ("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
				+ "<appender name=\"F\" class=\"melmevan.log4j.adapter.Log4j1$FDSyncRollingFileAppender\">"
				+ "<param name=\"File\" value=\"" + log.getPath() + "\"/><layout class=\"org.apache.log4j.PatternLayout\">"
				+ "<param name=\"ConversionPattern\" value=\"%p %m%n\"/></layout></appender>"
				+ "<root><level value=\"ALL\"/><appender-ref ref=\"F\"/></root></log4j:configuration>").getBytes());
		try {
			Log4j1.configure(xml.getPath());
			Log4jFactory.ILogger l = Log4jFactory.getLogger("essai");
			l.trace("premiere");
			l.error("seconde", new IllegalStateException("cause"));
			// Flushing before reading ensures both messages are on disk when the file is read in
			// the same process.
			l.flush();
			List<File> files = new ArrayList<File>();
			l.getLogFiles("essai", files);
			// getLogFiles must report exactly one file, the one configured for the appender.
			assertEquals("[" + log.getPath() + "]", files.toString());
			String s = new String(Files.readAllBytes(log.toPath()));
			assertTrue(s, s.startsWith("TRACE premiere") && s.contains("ERROR seconde") && s.contains("cause"));
		} finally {
			root.removeAllAppenders();
			for (Appender a : saved)
				root.addAppender(a);
			root.setLevel(level);
		}
	}
}
