/*
 * Checks QueryExtract splitting a joined read result into per-table rows. setUp installs a test
 * IDefinitionBlock that knows CLIENT as group 1 with field Nom and COMMANDE as group 2 with field
 * Montant. It also builds a two-row table whose headers read TABLE:Column, with pk_ keys and an
 * fk_CLIENT link. tearDown restores the previous service in the shared ServiceManager. Tests cover
 * the SEGMENT and NAME_VALUE layouts, key lookups and an empty table list.
 */
package melmevan.util.query;

import static org.junit.Assert.assertEquals;

import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.GroupData;
import melmevan.util.query.QueryExtract.EXTRACT_FORMAT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Split of a joined read result ("TABLE:Column" headers, pk_/fk_ keys) by table.
 */
public class QueryExtractTest {

	private IDefinitionBlock previous;
	private Table<?> tb;

	/** Groups CLIENT (1) and COMMANDE (2), one field each. */
	static class Blocks implements IDefinitionBlock {
		@Override
		public int getBlock(String s) {
			// Any other name gives 0.
			return "CLIENT".equals(s) ? 1 : "COMMANDE".equals(s) ? 2 : 0;
		}

		@Override
		public List<DefinitionBlocExt> lireCSV(int numGroup) throws ExceptionMelmevan {
			TableLocal<DefinitionBlocExt> def = new TableLocal<DefinitionBlocExt>(3);
			def.setMetaClass(DefinitionBlocExt.class);
			// One defined field per group; the pk_ and fk_ columns are not definitions.
			return Collections.singletonList(def.createLine(numGroup == 1 ? "Nom" : "Montant", "A", "20").getData());
		}

		@Override
		public GroupData createGroupData(int numGroup) {
			return null;
		}
	}

	@Before
	public void setUp() {
		previous = ServiceManager.getInstance().get(IDefinitionBlock.class);
		ServiceManager.getInstance().put(IDefinitionBlock.class, new Blocks());
		tb = new TableLocal<Object>("CLIENT:pk_CLIENT", "CLIENT:Nom", "COMMANDE:pk_COMMANDE", "COMMANDE:fk_CLIENT", "COMMANDE:Montant");
		// Row 0's order 10 belongs to client 1 and row 1's order 11 to client 2, through
		// fk_CLIENT.
		tb.createLine("1", "Dupont", "10", "1", "25");
		tb.createLine("2", "Durand", "11", "2", "40");
	}

	@After
	public void tearDown() {
		ServiceManager.getInstance().put(IDefinitionBlock.class, previous);
	}

	@Test
	public void layouts() throws ExceptionMelmevan {
		List<String> tables = Arrays.asList("CLIENT", "COMMANDE");
		QueryExtract qe = new QueryExtract(tb, tables, EXTRACT_FORMAT.SEGMENT);
		Table<?> seg = qe.extractTable(tables);
		assertEquals(4, seg.size());
		assertEquals("[COMMANDE, 40]", Arrays.toString(seg.getLigneStr(3)));
		// Setting row 1's Montant to 45 shows up in the segment table extracted just before.
		qe.updateCol(1, "COMMANDE", "Montant", "45");
		assertEquals("45", seg.getValueString(3, 1));
		// getTable keeps only the named column, with the table prefix dropped from its header.
		Table<?> ent = QueryExtract.getTable(tb, new String[] { "COMMANDE" }, "Montant");
		assertEquals("Montant", ent.getEntete(0));
		assertEquals("40", ent.getValueString(1, 0));
		// NAME_VALUE cells read name=value, with lower-case field names.
		Table<?> nv = new QueryExtract(tb, tables, EXTRACT_FORMAT.NAME_VALUE).extractTable(0, tables);
		assertEquals("[nom=Dupont, montant=25]", Arrays.toString(nv.getLigneStr(0)));
	}

	@Test
	public void keys() throws ExceptionMelmevan {
		// getKey(tb, table, row) reads the table's pk_ column, and getKeyName returns that
		// column's header.
		assertEquals("11", QueryExtract.getKey(tb, "COMMANDE", 1));
		assertEquals("pk_CLIENT", QueryExtract.getKeyName(tb, "CLIENT"));
		// The lower-case name "client" still finds the key, even though CLIENT is not in this
		// extract's table list.
		QueryExtract qe = new QueryExtract(tb, Arrays.asList("COMMANDE"), EXTRACT_FORMAT.SEGMENT);
		// The order refers to its client through fk_CLIENT.
		assertEquals("2", qe.getKey("client", 1));
		// One name per pk_/fk_ column in header order, so CLIENT appears twice.
		assertEquals(new ArrayList<String>(Arrays.asList("CLIENT", "COMMANDE", "CLIENT")), QueryExtract.getTableNamesWithKey(tb));
	}

	@Test
	public void allTablesFromDefinitions() throws ExceptionMelmevan {
		// An empty table list takes every group the definition service knows, in group order.
		Table<?> seg = new QueryExtract(tb, new ArrayList<String>(), EXTRACT_FORMAT.SEGMENT).extractTable();
		assertEquals("[CLIENT, Dupont]", Arrays.toString(seg.getLigneStr(0)));
		assertEquals("[COMMANDE, 25]", Arrays.toString(seg.getLigneStr(1)));
	}
}
