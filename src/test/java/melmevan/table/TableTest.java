/*
 * Builds small tables with TableLocal, from a CSV file and from a list of received frames, then
 * checks sorting, lookups and column copying on them. Columns are declared as TABLE:Column and
 * looked up by the column part alone.
 */
package melmevan.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import melmevan.constant.ICommonDb;
import melmevan.filemanager.csv.CSVFile;
import melmevan.table.util.SortTable;
import melmevan.util.ByteArray;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Tables: sort, CSV read, received table, column copy.
 */
public class TableTest {

	/**
	 * Three rows whose counts 2, 10 and 9 sort differently as numbers and as text.
	 */
	private static Table<Object> table() {
		Table<Object> tb = new TableLocal<Object>("LOT:NumLot", "LOT:NbTransmission");
		tb.createLine("A1", "2");
		tb.createLine("A2", "10");
		tb.createLine("A3", "9");
		return tb;
	}

	@Test
	public void sort() {
		// With true the counts are compared as numbers; descending order gives 10, 9, 2, so A2
		// comes first and A1 last.
		Table<?> tb = SortTable.sort(table(), new SortTable.ComparatorCol("NbTransmission", ICommonDb.TRI.DESC, true));
		assertEquals("A2", tb.getValueString(0, "NumLot"));
		assertEquals("A1", tb.getValueString(2, "NumLot"));
		// Text order puts "10" before "2".
		tb = SortTable.sort(table(), new SortTable.ComparatorCol("NbTransmission", ICommonDb.TRI.ASC, false));
		assertEquals("A2", tb.getValueString(0, "NumLot"));
	}

	@Test
	public void readTable() throws Exception {
		File f = File.createTempFile("table", ".csv");
		f.deleteOnExit();
		// The first line is a title, not a header; the quoted "a;b" keeps its separator as a
		// single value; the bytes are written as ISO-8859-1.
		Files.write(f.toPath(), "Liste des codes\nC1;\"a;b\"\nC2;c\n".getBytes("ISO-8859-1"));
		CSVFile<Object> csv = TableManager.readTable(f.getPath());
		assertEquals("Liste des codes", csv.getTitre());
		Table<Object> tb = new TableCVS<Object>(csv);
		// Two data rows; the title line is not counted.
		assertEquals(2, tb.size());
		assertEquals("a;b", tb.getLignes(0).getValueString(1));
	}

	@Test
	public void receveTable() {
		// The first LIGNE frame gives the column names Code and Libelle, and the next two give the
		// rows, hence size 2.
		Table<?> tb = TableManager.receveTable(Arrays.asList(new ByteArray("LISTE|2|2|1"), new ByteArray("LIGNE|Code|Libelle"),
				new ByteArray("LIGNE|01|Un"), new ByteArray("LIGNE|02|Deux")));
		assertEquals(2, tb.size());
		assertEquals("Deux", tb.findLigne("Code", "02").getValueString("Libelle"));
		// findLigne returns null when no row matches.
		assertNull(tb.findLigne("Code", "03"));
	}

	@Test
	public void copyCols() {
		// Copies the named columns in the given order; Autre is not in the source, so that column
		// is empty and row 1 reads "10" then "".
		Table<?> tb = TableManager.copyCols(table(), new String[] { "NbTransmission", "Autre" });
		assertEquals("10", tb.getValueString(1, 0));
		assertEquals("", tb.getValueString(1, 1));
	}
}
