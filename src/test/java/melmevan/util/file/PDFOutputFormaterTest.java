/*
 * Builds small PDFs in memory with exact cross-reference offsets and runs PDFOutputFormater.main
 * on a file copy. It then checks that the catalog gains a ViewerPreferences entry while every xref
 * entry and startxref still point where they should. Text goes through ISO-8859-1, which maps each
 * char to one byte, so string positions equal file offsets.
 */
package melmevan.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import melmevan.exception.FormatageException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFOutputFormaterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A three-object PDF with a correct xref table, followed by end. */
	private static String pdf(String end) {
		return pdf("<< /Type /Catalog /Pages 2 0 R >>", end);
	}

	private static String pdf(String catalog, String end) {
		String[] objs = { "1 0 obj\n" + catalog + "\nendobj\n",
				"2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n",
				"3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>\nendobj\n" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		// Four entries: the free object 0 plus the three objects.
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (String o : objs) {
			// Each entry records the length written so far, which is the object's offset; the
			// header is 9 chars, so object 1 sits at 0000000009.
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(o);
		}
		// startxref is the offset of the xref keyword, taken before the table is appended; end
		// follows the number, so callers choose the %%EOF form.
		int startxref = sb.length();
		sb.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(startxref).append(end);
		return sb.toString();
	}

	/** Every in-use xref entry and startxref must point at their object and at the table. */
	private static void checkOffsets(String s) {
		// Checks that the startxref value lands on "xref", then walks the in-use entries in order,
		// numbering them from 1; the free entry ends in f and is not matched.
		Matcher m = Pattern.compile("startxref\n(\\d+)").matcher(s);
		assertTrue(m.find());
		int xref = Integer.parseInt(m.group(1));
		assertTrue(s.startsWith("xref", xref));
		Matcher e = Pattern.compile("(\\d{10}) 00000 n").matcher(s.substring(xref));
		for (int n = 1; e.find(); n++)
			assertTrue(n + " 0 obj", s.startsWith(n + " 0 obj", Integer.parseInt(e.group(1))));
	}

	private String run(String end) throws Exception {
		String src = pdf(end);
		// The source is checked first, so any later offset failure points at the formatter rather
		// than at pdf().
		checkOffsets(src);
		return run(src, "out.pdf");
	}

	private String run(String src, String name) throws Exception {
		// The input gets an "in" prefix; the output is written next to it in the temporary root.
		File in = tmp.newFile("in" + name);
		File out = new File(tmp.getRoot(), name);
		Files.write(in.toPath(), src.getBytes(StandardCharsets.ISO_8859_1));
		PDFOutputFormater.main(new String[] { in.getPath(), out.getPath() });
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void addsViewerPreferences() throws Exception {
		String s = run("\n%%EOF\n");
		// The entry is placed right after /Catalog.
		assertTrue(s, s.contains("/Catalog/ViewerPreferences <</FitWindow true/HideWindowUI true/HideMenubar true >> "));
		checkOffsets(s);
	}

	@Test(timeout = 10000)
	public void trailingSpaceEndsScan() throws Exception {
		// No newline after %%EOF: the scan must still end, which the timeout guards, and the
		// trailing space must be kept.
		String s = run("\n%%EOF ");
		assertTrue(s.contains("/ViewerPreferences"));
		checkOffsets(s);
		assertEquals(' ', s.charAt(s.length() - 1));
	}

	/** A dictionary opener glued to its first key, and an old /ViewerPreferences entry before /Catalog. */
	@Test
	public void catalogWrittenOtherwise() throws Exception {
		// A catalog opened by "<<" glued to /Type, with >> on its own line.
		String s = run(pdf("<</Type /Catalog /Pages 2 0 R\n>>", "\n%%EOF\n"), "glued.pdf");
		assertTrue(s, s.contains("<</Type /Catalog/ViewerPreferences <</FitWindow true/HideWindowUI true/HideMenubar true >>  /Pages 2 0 R\n>>"));
		checkOffsets(s);
		// An earlier /ViewerPreferences ahead of /Type: the expected text shows it removed and the
		// new entry written after /Catalog.
		s = run(pdf("<< /ViewerPreferences << /FitWindow false >> /Type /Catalog /Pages 2 0 R >>", "\n%%EOF\n"), "old.pdf");
		assertTrue(s, s.contains("1 0 obj\n<< /Type /Catalog/ViewerPreferences <</FitWindow true/HideWindowUI true/HideMenubar true >>  /Pages 2 0 R >>"));
		checkOffsets(s);
	}

	/** A cross-reference stream is a read error. */
	@Test(expected = FormatageException.class)
	public void xrefStreamIsNotRead() throws Exception {
		// A PDF 1.5 file whose startxref, the length of s, points at object 2, a /Type /XRef
		// stream instead of an xref table.
		String s = "%PDF-1.5\n1 0 obj\n<< /Type /Catalog >>\nendobj\n";
		run(s + "2 0 obj\n<< /Type /XRef /Size 3 /W [1 2 1] /Length 0 >>\nstream\n\nendstream\nendobj\nstartxref\n" + s.length() + "\n%%EOF\n", "xref.pdf");
	}
}
