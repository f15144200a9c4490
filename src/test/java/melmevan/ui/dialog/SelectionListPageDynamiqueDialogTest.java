/*
 * Runs SelectionListPageDynamiqueDialog against an IListManager stub that serves 80 rows by Offset
 * and Limit, and checks paging with and without a row count, and the cell colours. The stub is
 * registered in ServiceManager when each dialog is built. After each test, the stub and the
 * COUNT_PAGES property are removed. Every request string is logged in requetes, which is not
 * cleared between tests, so only its last entry is checked.
 */
package melmevan.ui.dialog;

import static org.junit.Assert.assertEquals;

import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.IFormat;
import melmevan.util.param.IEnumParametreRange;
import melmevan.util.param.RequeteParametreePage;
import melmevan.widget.Robot;
import melmevan.widget.label.TableWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class SelectionListPageDynamiqueDialogTest {

	/**
	 * Parameter keys; Count, Offset and Limit report their role through the IEnumParametreRange
	 * checks.
	 */
	enum P implements IEnumParametreRange {
		Nom, Count, Offset, Limit;

		public boolean isCount() {
			return this == Count;
		}

		public boolean isOffset() {
			return this == Offset;
		}

		public boolean isLimit() {
			return this == Limit;
		}
	}

	/**
	 * Serveur de liste : 80 lignes, découpées selon Offset et Limit, comptées avec Count=1.
	 */
	static final List<String> requetes = new ArrayList<>();
	/**
	 * A request containing ^Count=1 gets a one-row table holding 80. Any other request is cut by
	 * Offset and Limit: for example, Offset=50^Limit=50 gives rows 51 to 80, which is 30 rows.
	 */
	static final IListManager LISTES = new IListManager() {
		public Table<?> getList(String rq) {
			requetes.add(rq);
			if (rq.contains("^Count=1")) {
				TableLocal<Object> t = new TableLocal<>("Compteur");
				t.createLine("80");
				return t;
			}
			Matcher m = Pattern.compile("Offset=(\\d+)\\^Limit=(\\d+)").matcher(rq);
			m.find();
			int o = Integer.parseInt(m.group(1));
			TableLocal<Object> t = new TableLocal<>("Nom", "Code");
			// Math.min stops at the 80th row whatever the limit.
			for (int i = o; i < Math.min(80, o + Integer.parseInt(m.group(2))); i++)
				t.createLine("Nom " + (i + 1), "C" + (i + 1));
			return t;
		}

		public Table<?> getDynamicCacheList(String rq) {
			return null;
		}

		public Table<?> getBackgroundList(String nom) {
			return null;
		}

		public Table<?> getStaticList(String nom) {
			return null;
		}

		public Table<?> getStatic(String nom) {
			return null;
		}
	};

	@After
	public void fin() {
		// Clearing both keeps the count mode and the stub from carrying over into the next test.
		System.clearProperty(DialogProperties.COUNT_PAGES);
		ServiceManager.getInstance().put(IListManager.class, null);
	}

	/**
	 * Snapshot of the title, the first Text, the row count, and whether Page- and Page+ are
	 * enabled.
	 */
	static String etat(Shell s) {
		return s.getText() + " " + Robot.trouver(s, Text.class).get(0).getText() + " " + SelectionListDialogTest.table(s).getItemCount()
				+ " " + Robot.bouton(s, "Page-").getEnabled() + " " + Robot.bouton(s, "Page+").getEnabled();
	}

	private SelectionListPageDynamiqueDialog dialogue() {
		ServiceManager.getInstance().put(IListManager.class, LISTES);
		SelectionListPageDynamiqueDialog d = new SelectionListPageDynamiqueDialog(new Shell(), "Liste");
		// The base request; the dialog appends ^Offset and ^Limit to it.
		d.setList(new RequeteParametreePage(P.class, "row:Test^Liste"), SelectionListDialogTest.NOM, SelectionListDialogTest.CODE);
		return d;
	}

	@Test
	public void pagesSansCompte() throws Throwable {
		SelectionListPageDynamiqueDialog d = dialogue();
		List<String> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(etat(s));
			Robot.presser(Robot.bouton(s, "Page+"));
			vu.add(etat(s));
			SelectionListDialogTest.choisir(SelectionListDialogTest.table(s), 4);
			Robot.presser(Robot.bouton(s, "OK"));
		});
		assertEquals(1, d.open());
		Robot.verifier();
		// Without a count, the title shows the row range and the text shows the page number. Pages
		// hold 50 rows, so page 2 has 30 rows and Page+ is disabled.
		assertEquals("[Liste (1-50) 1 50 false true, Liste (51-80) 2 30 true false]", vu.toString());
		// Row index 4 of page 2 is the 55th row overall: 50 + 4 + 1.
		assertEquals("C55", d.getSelectionLigne().getValueString("Code"));
		// The second page request has Offset 50, after one page of 50.
		assertEquals("row:Test^Liste^Offset=50^Limit=50", requetes.get(requetes.size() - 1));
	}

	@Test
	public void pagesAvecCompte() throws Throwable {
		// With COUNT_PAGES=1, the title is expected to show the total of 80 and the text
		// page/pages; 80 rows in pages of 50 makes 2 pages.
		System.setProperty(DialogProperties.COUNT_PAGES, "1");
		SelectionListPageDynamiqueDialog d = dialogue();
		List<String> vu = new ArrayList<>();
		Robot.apres(s -> {
			vu.add(etat(s));
			Robot.presser(Robot.bouton(s, "Page+"));
			vu.add(etat(s));
			// Closing from the callback ends open without pressing a button.
			d.close(0);
		});
		d.open();
		Robot.verifier();
		assertEquals("[Liste (80) 1/2 50 false true, Liste (80) 2/2 30 true false]", vu.toString());
	}

	/**
	 * Une couleur de texte sans RGB (ici YELLOW) laisse la couleur de la cellule.
	 */
	@Test
	public void couleurDeTexteSansRgb() throws Throwable {
		SelectionListPageDynamiqueDialog d = dialogue();
		// LINE_STYLE applies to every column; Nom gets YELLOW and every other column gets RED.
		d.setIRenderColTable(new SelectionListPageDynamiqueDialog.IRenderColTable() {
			public int getStyleFlags(IFormat f) {
				return LINE_STYLE;
			}

			public COLOR_STYLE getBackgroundStyle(IFormat f, ILigne<?> l) {
				return null;
			}

			public COLOR_STYLE getForegroundStyle(IFormat f, ILigne<?> l) {
				return f == SelectionListDialogTest.NOM ? COLOR_STYLE.YELLOW : COLOR_STYLE.RED;
			}

			public FONT_STYLE getFontStyle(IFormat f, ILigne<?> l) {
				return null;
			}

			public int getColSize(IFormat f) {
				return 0;
			}
		});
		List<String> vu = new ArrayList<>();
		Robot.apres(s -> {
			TableWidget t = SelectionListDialogTest.table(s);
			vu.add(t.getItemCount() + " " + t.getItem(0).getForeground(0).getRGB() + " " + t.getItem(0).getForeground(1).getRGB());
			d.close(0);
		});
		d.open();
		Robot.verifier();
		// Column 0 keeps the system list foreground, and column 1 becomes pure red.
		assertEquals("[50 " + t0() + " RGB {255, 0, 0}]", vu.toString());
	}

	/**
	 * The system list foreground RGB as text, which is the value the cell keeps.
	 */
	private static String t0() {
		return Robot.display().getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_FOREGROUND).getRGB().toString();
	}
}
