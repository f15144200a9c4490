/*
 * Round-trips forcing values through IForcageDonnees for the period, value and date types, and
 * checks the exact exception class raised for each bad input. Helpers build a bare definition that
 * has only a table name and comma-separated columns, and a new line of a TableLocal with the given
 * header.
 */
package melmevan.table.forcage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import melmevan.constant.IForcage.FORCAGE_DTYPE;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FormatageForcageException;
import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.table.TableLocal;

import org.junit.Test;

/**
 * Forcing data: taken from a row under the definition's column names, stored serialised, read back from the
 * database form and written into another row.
 */
public class ForcageDonneesTest {

	/**
	 * Sets only nomTable and nomColonnes; the other fields keep their defaults.
	 */
	static ForcageDef def(String table, String cols) {
		ForcageDef d = new ForcageDef();
		d.nomTable = table;
		d.nomColonnes = cols;
		return d;
	}

	/**
	 * Returns the new line; columns that fill does not touch read as "", as the expected arrays
	 * show.
	 */
	static ILigne<?> ligne(String... entete) {
		TableLocal<Object> t = new TableLocal<Object>(entete);
		return t.createLine();
	}

	@Test
	public void periodeAllerRetour() throws Exception {
		ForcageDef def = def("AMC", "DateDebutDroits,DateFinDroits");
		// Values are picked by column name, not by position: Autre is ignored, and the period
		// comes out as start then end, the order of the definition's columns.
		IForcageDonnees p = IForcageDonnees.create(def, FORCAGE_DTYPE.PERIODE_SSV, new String[] { "Autre", "DateFinDroits", "DateDebutDroits" },
				new String[] { "x", "20241231", "20240101" });
		String s = p.serialize();
		// Rebuilt from the serialised string and the type alone, without the definition.
		IForcageDonnees lu = IForcageDonnees.createFromDb(FORCAGE_DTYPE.PERIODE_SSV, s);
		assertArrayEquals(new String[] { "20240101", "20241231" }, lu.deserialize());
		// fill writes each value under its column name in the target row, so the result follows
		// that row's header and Nom stays empty.
		ILigne<?> l = lu.fill(def, ligne("Nom", "DateFinDroits", "DateDebutDroits"));
		assertArrayEquals(new String[] { "", "20241231", "20240101" }, l.getLigne());
		// PERIODE_SSV reports DateDebut and DateFin as its extra columns, while VALEUR reports
		// none.
		assertArrayEquals(new String[] { "DateDebut", "DateFin" }, IForcageDonnees.getUnListedCols(FORCAGE_DTYPE.PERIODE_SSV));
		// open ends
		IForcageDonnees.create(FORCAGE_DTYPE.PERIODE_SSV, "00000000", "99999999");
	}

	@Test
	public void valeursEtDate() throws Exception {
		ForcageDef def = def("ACTES", "Taux,TauxAMC");
		// Serialised and rebuilt: 70 for Taux and empty for TauxAMC, so a row headed TauxAMC, Taux
		// receives "", "70".
		IForcageDonnees v = IForcageDonnees.createFromDb(FORCAGE_DTYPE.VALEUR, IForcageDonnees.create(FORCAGE_DTYPE.VALEUR, "70", "").serialize());
		assertArrayEquals(new String[] { "", "70" }, v.fill(def, ligne("TauxAMC", "Taux")).getLigne());
		assertEquals(0, IForcageDonnees.getUnListedCols(FORCAGE_DTYPE.VALEUR).length);
		// 29 Feb 2024 exists, so it is accepted from the database form.
		IForcageDonnees d = IForcageDonnees.createFromDb(FORCAGE_DTYPE.DATE_SSV, "20240229");
		assertEquals(FORCAGE_DTYPE.DATE_SSV, d.getTypeDonnees());
		assertArrayEquals(new String[] { "20240229" }, d.fill(def("BENE", "DateFin"), ligne("DateFin")).getLigne());
	}

	/**
	 * Passes only if the call throws and the exception's class equals attendue exactly; a subclass
	 * fails the comparison.
	 */
	static void refuse(Class<? extends ExceptionMelmevan> attendue, Appel appel) {
		try {
			appel.run();
			fail();
		} catch (ExceptionMelmevan e) {
			assertEquals(attendue, e.getClass());
		}
	}

	/**
	 * Lambda type whose run may throw the checked ExceptionMelmevan, which Runnable does not
	 * allow.
	 */
	interface Appel {
		void run() throws ExceptionMelmevan;
	}

	@Test
	public void refus() {
		// wrong value count from the database, a reversed period, a non-date, a column missing from the data or the row
		refuse(FormatageForcageException.class, () -> IForcageDonnees.createFromDb(FORCAGE_DTYPE.PERIODE_SSV, "20240101"));
		// The stored form joins the two dates with ~; here the start is after the end.
		refuse(ParameterException.class, () -> IForcageDonnees.createFromDb(FORCAGE_DTYPE.PERIODE_SSV, "20240201~20240101"));
		refuse(ParameterException.class, () -> IForcageDonnees.create(FORCAGE_DTYPE.DATE_SSV, "20240230"));
		refuse(ParameterException.class,
				() -> IForcageDonnees.create(def("ACTES", "Taux,TauxAMC"), FORCAGE_DTYPE.VALEUR, new String[] { "Taux" }, new String[] { "70" }));
		refuse(ParameterException.class, () -> IForcageDonnees.create(FORCAGE_DTYPE.VALEUR, "1").fill(def("ACTES", "Taux"), ligne("Nom")));
	}
}
