/*
 * Installs a fake list service only while ForcageCorresp.getInstance runs, puts the previous
 * service back in a finally block, and then queries the loaded definitions by table and column, by
 * field id and by search. A second test checks the CsvUtil lookup of the expected columns for a
 * known list name and an unknown one.
 */
package melmevan.table.forcage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import melmevan.constant.IForcage;
import melmevan.constant.csv.CsvUtil;
import melmevan.constant.csv.ICsvConstant;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.util.List;

import org.junit.Test;

/**
 * Forcing definitions loaded from the "csv:Forcages" list, and the expected columns of a CSV list.
 */
public class ForcageCorrespTest {

	/** Serves the forcing list only. */
	public static class Listes implements IListManager {
		@Override
		public Table<?> getList(String request) {
			// Every request gets a table with the Forcages column layout, but only csv:Forcages
			// gets rows, so any other request returns an empty table.
			Table<?> tb = new TableLocal<Object>(CsvUtil.getColonneAttendueString("Forcages"));
			if ("csv:Forcages".equals(request)) {
				// The fourth value lists columns separated by commas; only F2 sets the last value,
				// CMUC.
				tb.createLine("F1", "ID1", "ACTES", "Taux,TauxAMC", "VALEUR", "");
				tb.createLine("F2", "ID2", "BENE", "NomUsuelBene", "VALEUR", "CMUC");
				tb.createLine("F3", "ID3", "DOSSIER_AMC", "Plafond", "VALEUR", "");
			}
			return tb;
		}

		@Override
		public Table<?> getDynamicCacheList(String request) {
			return null;
		}

		@Override
		public Table<?> getBackgroundList(String name) {
			return null;
		}

		@Override
		public Table<?> getStaticList(String name) {
			return null;
		}

		@Override
		public Table<?> getStatic(String name) {
			return null;
		}
	}

	@Test
	public void forcages() throws Exception {
		IListManager previous = ServiceManager.getInstance().get(IListManager.class);
		ServiceManager.getInstance().put(IListManager.class, new Listes());
		ForcageCorresp fc;
		try {
			// The definitions come from the list service, so the fake must be in place before this
			// call; the finally puts the earlier service back even if loading throws.
			fc = ForcageCorresp.getInstance();
		} finally {
			ServiceManager.getInstance().put(IListManager.class, previous);
		}
		// TauxAMC matches F1 through its column list Taux,TauxAMC.
		assertEquals("ACTES", fc.getForcage("ACTES", "TauxAMC").getNomTable());
		// F2 carries the complement CMUC: getForcageBene with false returns null, while getForcage
		// asking for CMUC returns F2.
		assertNull(fc.getForcageBene("BENE", "NomUsuelBene", false));
		assertEquals("CMUC", fc.getForcage("BENE", "NomUsuelBene", IForcage.TYPEFORC_COMPL.CMUC).getTypeForcageCompl());
		assertEquals("DOSSIER_AMC", fc.getForcageFromIDChamp("ID3").getNomTable());
		// Searching tables ACTES,BENE for column Taux finds only the ACTES definition.
		List<ForcageDef> lst = fc.searchForcageDef("", "ACTES,BENE", "Taux");
		assertEquals(1, lst.size());
		assertEquals("ACTES", lst.get(0).getNomTable());
	}

	@Test
	public void colonnesCsv() {
		assertEquals(ICsvConstant.ConventionPS.class, CsvUtil.getEnumeration("ConventionPS"));
		assertArrayEquals(new String[] { "CodeConvention", "Libelle" }, CsvUtil.getColonneAttendueString("ConventionPS"));
		// An unknown list name gives an empty array, not null.
		assertEquals(0, CsvUtil.getColonneAttendue("Inconnue").length);
		// Called with no arguments; the test only needs it to return without an exception.
		CsvUtil.main(new String[0]);
	}
}
