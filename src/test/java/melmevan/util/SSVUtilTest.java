/*
 * Installs a test IDefinitionBlock in the shared ServiceManager and checks that SSVUtil turns
 * reply segments into groups, expanding repeated sub-fields; it also checks a few display formats.
 * The previous service is put back in finally, so other tests see the registry unchanged.
 */
package melmevan.util;

import static org.junit.Assert.assertEquals;

import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.table.TableLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Reader reply segments "NAME|v1|v2|..." turned into groups of named fields, and their display formats.
 */
public class SSVUtilTest {

	/** Group PS (1): NomPS, PrenomPS, then Sit with 2 sub-fields repeated twice, then Fin. */
	static class Blocks implements IDefinitionBlock {
		@Override
		public int getBlock(String s) {
			// Only "PS" is a known group, number 1; any other name gives 0.
			return "PS".equals(s) ? 1 : 0;
		}

		@Override
		public List<DefinitionBlocExt> lireCSV(int numGroup) throws ExceptionMelmevan {
			// Rows give name, type and length; Sit has two more values, read as 2 sub-fields
			// repeated 2 times.
			TableLocal<DefinitionBlocExt> def = new TableLocal<DefinitionBlocExt>(5);
			def.setMetaClass(DefinitionBlocExt.class);
			List<DefinitionBlocExt> lst = new ArrayList<DefinitionBlocExt>();
			for (String[] l : new String[][] { { "NomPS", "A", "20" }, { "PrenomPS", "A", "20" },
					{ "Sit", "N", "1", "2", "2" }, { "SitCode", "A", "1" }, { "SitLib", "A", "9" }, { "Fin", "A", "1" } })
				lst.add(def.createLine(l).getData());
			return lst;
		}

		@Override
		public GroupData createGroupData(int numGroup) {
			return null;
		}
	}

	@Test
	public void conversion() throws ExceptionMelmevan {
		IDefinitionBlock previous = ServiceManager.getInstance().get(IDefinitionBlock.class);
		ServiceManager.getInstance().put(IDefinitionBlock.class, new Blocks());
		try {
			SSVUtil ssv = new SSVUtil();
			// Trace: after the two name fields, Sit's value 2 is followed by two SitCode/SitLib
			// pairs, then Fin takes X. The INFOTRACE line is expected to add no group.
			ListGroupData lst = ssv.conversionTrace(Arrays.asList(new ByteArray("PS|Martin|Jean|2|A|a|B|b|X"),
					new ByteArray("INFOTRACE|ADR|1")));
			assertEquals(1, lst.size());
			GroupData gd = lst.get(0);
			assertEquals("[NomPS, PrenomPS, Sit, SitCode, SitLib, SitCode, SitLib, Fin]", gd.getLstidentifier().toString());
			assertEquals("X", gd.getValueString("Fin"));
			// FPS joins the two name fields with a space.
			assertEquals("Martin Jean", SSVUtil.FPS.format(gd));
			// extract on a segment holding only two values gives just those two.
			assertEquals(gd.getLstvalue().subList(0, 2), ssv.extract(Arrays.asList("PS|Martin|Jean")).get(0).getLstvalue());
			assertEquals(gd, ssv.find(lst, 1));
		} finally {
			ServiceManager.getInstance().put(IDefinitionBlock.class, previous);
		}
	}

	@Test
	public void formatLigne() {
		GroupData gd = new GroupData(0, "BENE", null);
		gd.add("DateNaissBene", "19800202");
		gd.add("CRL", "0123456789001234567");
		gd.add("TP", "H");
		// yyyyMMdd becomes dd/MM/yyyy.
		assertEquals("02/02/1980", SSVUtil.FBENEDATE.format(gd));
		// Two refs on the same CRL field each give one part, joined with a space.
		assertEquals("01 234", new melmevan.table.util.FormatLigne().addRef("CRL", melmevan.table.util.FEnum.crl_regime)
				.addRef("CRL", melmevan.table.util.FEnum.crl_caisse).format(gd));
		assertEquals("Hors Tiers Payant", new melmevan.table.util.FormatLigne().addRef("TP", melmevan.table.util.FEnum.tp).format(gd));
	}
}
