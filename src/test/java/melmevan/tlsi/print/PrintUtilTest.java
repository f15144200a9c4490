/*
 * Checks that PrintUtil.printIdentite_LF writes a parsed document to a file in UTF-8, with the
 * matching XML declaration and with accented characters kept.
 */
package melmevan.tlsi.print;

import static org.junit.Assert.*;

import melmevan.tlsi.parse.ParseUtil;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class PrintUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Job: the XML file is written in the encoding it declares (UTF-8), accents included. */
	@Test
	public void writesDeclaredEncoding() throws Exception {
		// Decoding the UTF-8 bytes as ISO-8859-1 maps each byte to one char of equal value, so the
		// string carries the raw UTF-8 bytes of the accents.
		Document doc = ParseUtil.parse(null, new ByteArray(new String("<Nom>Éléonore&#13;</Nom>".getBytes(StandardCharsets.UTF_8),
				StandardCharsets.ISO_8859_1)));
		File f = new File(tmp.getRoot(), "nom.xml");
		PrintUtil.printIdentite_LF(doc, f.getPath(), true);
		String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
		// The file is expected to end right after the element, with no trailing newline, and the
		// &#13; character reference is dropped from the text.
		assertTrue(xml, xml.endsWith("<Nom>Éléonore</Nom>"));
	}
}
