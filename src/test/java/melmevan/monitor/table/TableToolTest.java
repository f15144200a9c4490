/*
 * Checks that a local CSV table bound to a small annotated class keeps earlier rows when written
 * twice, and that a value holding the ';' separator is quoted on disk and read back whole.
 */
package melmevan.monitor.table;

import static org.junit.Assert.assertEquals;

import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.annotation.BindingCSV;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Row type mapped onto CSV columns by the index in each BindingCSV annotation: id is column 0
	 * and n is column 1.
	 */
	public static class Maj {
		@BindingCSV(0)
		String id;
		@BindingCSV(1)
		int n;

		Maj() {
		}

		Maj(String id, int n) {
			this.id = id;
			this.n = n;
		}
	}

	/** Le CSV local garde ses lignes : chaque ecriture ajoute apres l'entete. */
	@Test
	public void localCSVAppends() throws Exception {
		Directory dir = new Directory(tmp.getRoot().getPath());
		String[] entete = { "Id", "N" };
		// Each write first reads the current file and then adds one row; the id "a;b" contains the
		// separator, so its line on disk is expected in quotes.
		TableTool.writeLocalCSV(TableTool.readLocalCSV(dir, "maj", Maj.class, true), Maj.class, Arrays.asList(new Maj("a;b", 1)), entete);
		TableTool.writeLocalCSV(TableTool.readLocalCSV(dir, "maj", Maj.class, true), Maj.class, Arrays.asList(new Maj("c", 2)), entete);
		// The header is written once and the rows follow in write order, so the second write did
		// not repeat the header.
		assertEquals(Arrays.asList("Id;N", "\"a;b\";1", "c;2"), Files.readAllLines(Paths.get(tmp.getRoot().getPath(), "maj.csv")));
		// Reading back gives two rows, and the quoted first id comes back as a;b without its
		// quotes.
		List<Maj> data = TableTool.readLocalCSV(dir, "maj", Maj.class, false).getData();
		assertEquals(2, data.size());
		assertEquals("a;b", data.get(0).id);
		assertEquals(2, data.get(1).n);
	}
}
