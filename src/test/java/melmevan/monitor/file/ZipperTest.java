/*
 * Archives a generated folder with Zipper and extracts it again, checks the split into numbered
 * parts once the entry limit from zipper.maxEntries is passed, and checks extraction of a
 * hand-made archive. entries returns the sorted names that extraction reports, so no check depends
 * on entry order. The limit is a system property, so it is cleared after each test.
 */
package melmevan.monitor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clear() {
		System.clearProperty(Zipper.PROP_ZIPPER_MAX_ENTRIES);
	}

	private File source(int n) throws Exception {
		// Writes n files, f0.txt to f(n-1).txt, with contents "contenu i" into src/sub, and
		// returns src.
		File sub = tmp.newFolder("src", "sub");
		for (int i = 0; i < n; i++)
			Files.write(new File(sub, "f" + i + ".txt").toPath(), ("contenu " + i).getBytes());
		return sub.getParentFile();
	}

	private static List<String> entries(File zip, File dest) throws Exception {
		List<String> lst = new ArrayList<String>();
		new Zipper().extractArchive(lst, dest.getPath(), zip.getPath());
		Collections.sort(lst);
		return lst;
	}

	/** Archive d'un dossier puis extraction. */
	@Test
	public void archivesAndExtractsFolder() throws Exception {
		File src = source(2);
		File arch = tmp.newFolder("arch");
		Zipper z = new Zipper(src, new Date(), arch.getPath(), "sauve.zip");
		// A return of 0 is success; the archive holds the folder entry "sub/" followed by its
		// files.
		assertEquals(0, z.buildArchive(src, Arrays.asList("sub"), null));
		assertEquals(new File(arch, "sauve.zip").getPath(), z.getFileName());
		File out = tmp.newFolder("out");
		assertEquals("[sub/, sub/f0.txt, sub/f1.txt]", entries(new File(arch, "sauve.zip"), out).toString());
		assertEquals("contenu 1", new String(Files.readAllBytes(new File(out, "sub/f1.txt").toPath())));
	}

	/** Au-dela de zipper.maxEntries, une nouvelle partie ; la premiere est gardee. */
	@Test
	public void rollsOverKeepingFirstPart() throws Exception {
		System.setProperty(Zipper.PROP_ZIPPER_MAX_ENTRIES, "3");
		File src = source(4);
		File arch = tmp.newFolder("arch");
		// With a limit of 3 entries, the five entries (the folder plus four files) spread over
		// sauve.zip and sauve_2.zip, and ".zip" is added to the name. "sub/" appears once in each
		// part.
		new Zipper(src, new Date(), arch.getPath(), "sauve").buildArchive(src, Arrays.asList("sub"), null);
		List<String> all = new ArrayList<String>();
		for (String part : new String[] { "sauve.zip", "sauve_2.zip" })
			all.addAll(entries(new File(arch, part), tmp.newFolder(part)));
		Collections.sort(all);
		assertEquals("[sub/, sub/, sub/f0.txt, sub/f1.txt, sub/f2.txt, sub/f3.txt]", all.toString());
	}

	/** Une entree qui sortirait du dossier d'extraction est ignoree. */
	@Test
	public void extractSkipsEscapingEntries() throws Exception {
		File zip = tmp.newFile("evil.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// "../evil.txt" points one level above the extraction folder.
			for (String n : new String[] { "../evil.txt", "ok.txt" }) {
				z.putNextEntry(new ZipEntry(n));
				z.write(n.getBytes());
				z.closeEntry();
			}
		}
		File out = tmp.newFolder("out");
		assertEquals("[ok.txt]", entries(zip, out).toString());
		// Nothing may be written into the parent of the extraction folder.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertTrue(new File(out, "ok.txt").isFile());
	}
}
