/*
 * Checks Vector's mapping between list codes and a bit string. The list manager service is swapped
 * for one that answers every list name with a fixed table: codes 01, 02 and 03 at positions 1, 2
 * and 3. The previous service is saved first and put back in finally, so later tests see it
 * unchanged.
 */
package melmevan.util.uid.completion;

import static org.junit.Assert.assertEquals;

import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.table.forcage.ForcageCorrespTest;

import org.junit.Test;

/**
 * Bit string of a list: '1' at index i selects the code at position i+1.
 */
public class VectorTest {

	@Test
	public void vector() throws Exception {
		IListManager previous = ServiceManager.getInstance().get(IListManager.class);
		ServiceManager.getInstance().put(IListManager.class, new ForcageCorrespTest.Listes() {
			@Override
			public Table<?> getBackgroundList(String name) {
				Table<?> tb = new TableLocal<Object>("Code", "Position");
				tb.createLine("01", "1");
				tb.createLine("02", "2");
				tb.createLine("03", "3");
				return tb;
			}
		});
		try {
			Vector v = new Vector("L", () -> "Code", () -> "Position");
			assertEquals(2, v.getPosition("02"));
			// Codes 01 and 03 sit at positions 1 and 3, so bits 0 and 2 are set, giving "101".
			// parseVector reverses this.
			assertEquals("101", v.buildVector("01,03", ","));
			assertEquals("01,03", v.parseVector("101", ","));
			// With setInteger(true), codes are matched as numbers, so "3" finds "03" at position 3
			// and "2,3" gives "011".
			Vector n = new Vector("L", () -> "Code", () -> "Position").setInteger(true);
			assertEquals(3, n.getPosition("3"));
			assertEquals("011", n.buildVector("2,3", ","));
		} finally {
			ServiceManager.getInstance().put(IListManager.class, previous);
		}
	}
}
