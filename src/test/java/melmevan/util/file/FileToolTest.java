package melmevan.util.file;

import static org.junit.Assert.*;

import melmevan.filemanager.adapter.Directory;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A path written with '\' names the same file; a missing file reads as empty. */
	@Test
	public void backslashPath() throws Exception {
		File sub = tmp.newFolder("config");
		Files.write(new File(sub, "a.bin").toPath(), new byte[] { 1, (byte) 0xE9, 0 });
		Directory dir = new Directory(tmp.getRoot().getPath());
		assertArrayEquals(new byte[] { 1, (byte) 0xE9, 0 }, FileTool.load(dir, "config\\a.bin").getBytes());
		assertEquals(0, FileTool.load(dir, "config\\absent.bin").length());
		FileTool.write(dir, "config\\b.bin", new ByteArray(new byte[] { 7 }));
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(new File(sub, "b.bin").toPath()));
	}

	/** Text lines keep their bytes; \r\n and a last line without end of line are read as lines. */
	@Test
	public void textLines() throws Exception {
		File f = tmp.newFile("t.txt");
		Files.write(f.toPath(), "un\r\nd\u00e9ux\n\ntrois".getBytes("ISO-8859-1"));
		ArrayList<ByteArray> lignes = FileTool.loadText(f.getPath());
		assertEquals(4, lignes.size());
		assertEquals("d\u00e9ux", lignes.get(1).convertToString());
		assertEquals("", lignes.get(2).convertToString());
		FileTool.writeText(f.getPath(), lignes);
		String n = System.lineSeparator();
		assertEquals("un" + n + "d\u00e9ux" + n + n + "trois" + n, new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
	}
}
