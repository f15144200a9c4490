/*
 * Drives a TableProvider against a fake list service registered in the ServiceManager singleton,
 * to check that setting a date filter rewrites the parametrised request and reloads the rows only
 * when the date changes. The fake records each request string and returns one row whose date
 * column is the last eight characters of that request, so the row shows which date reached the
 * service. It also checks the column types inferred from the MAJ column names.
 */
package melmevan.monitor.ui.model.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.param.IEnumParametre;
import melmevan.util.param.RequeteParametree;

import com.mirilio.tgs.base.model.IDataConstante.ModelElementData;
import com.mirilio.tgs.swt.view.listener.IViewerFilterListener.VIEWER_FILTER_PARAMETER;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TableProviderTest {
	/**
	 * Parameter set given to the RequeteParametree; its single constant is the date parameter that
	 * the filter fills.
	 */
	enum P implements IEnumParametre {
		DateDebut
	}

	static class Listes implements IListManager {
		/**
		 * Every request received, in order; the last assertion compares this list with the two
		 * expected queries.
		 */
		List<String> requetes = new ArrayList<>();

		@Override
		public Table<?> getList(String request) {
			requetes.add(request);
			TableLocal<Object> t = new TableLocal<>("MAJ:pk_Maj", "MAJ:DateMaj", "MAJ:NbFichiers", "MAJ:Module");
			// For "row:MAJ^GetMaj^DateDebut=20120101" the last eight characters give DateMaj
			// "20120101".
			t.createLine("1", request.substring(request.length() - 8), "4", "lecteur");
			return t;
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
	public void leFiltreDeDateRelanceLaRequete() throws Exception {
		Listes listes = new Listes();
		// Registered before the provider is built, so every request the provider sends reaches
		// this fake.
		ServiceManager.getInstance().put(IListManager.class, listes);
		TableProvider p = new TableProvider("maj", new RequeteParametree(P.class, "row:MAJ^GetMaj"));
		p.registerFilterParameter(VIEWER_FILTER_PARAMETER.FILTER_DATE, P.DateDebut, "20120101");
		assertEquals("20120101", p.getModelLigne().get(0).getModelElement("DateMaj"));
		assertEquals(ModelElementData.KeyColumn, p.getColType("MAJ:pk_Maj"));
		assertEquals(ModelElementData.DateColumn, p.getModelLigne().get(0).getType(1));
		assertEquals(ModelElementData.NumberColumn, p.getColType("MAJ:NbFichiers"));
		assertEquals(ModelElementData.StringColumn, p.getColType("MAJ:Module"));
		// Notifying the date it already holds makes listChanged return false and sends no request;
		// a different date at the next notify makes it true and sends a second request.
		p.notify(VIEWER_FILTER_PARAMETER.FILTER_DATE, "20120101");
		assertFalse(p.listChanged(new ArrayList<>()));
		p.notify(VIEWER_FILTER_PARAMETER.FILTER_DATE, "20120201");
		assertTrue(p.listChanged(new ArrayList<>()));
		assertEquals("20120201", p.getModelLigne().get(0).getModelElement("DateMaj"));
		// Exactly two requests were sent, each with the date appended to the base request as
		// ^DateDebut=<date>.
		assertEquals("[row:MAJ^GetMaj^DateDebut=20120101, row:MAJ^GetMaj^DateDebut=20120201]", listes.requetes.toString());
	}
}
