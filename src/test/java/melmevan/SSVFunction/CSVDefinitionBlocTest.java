/*
 * Copies the shipped "groupe" definition files from run/config into ./config before the tests and
 * removes them afterward. Then checks CSVDefinitionBloc: block numbers looked up by name, titles
 * and field definitions per block, and an empty GroupData built for a block.
 */
package melmevan.SSVFunction;

import static org.junit.Assert.assertEquals;

import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.structure.TypeData;
import melmevan.util.GroupData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lit les définitions de groupe livrées dans run/config, copiées dans ./config (dossier courant du test).
 */
public class CSVDefinitionBlocTest {

	private static final File CONFIG = new File("config");
	private static boolean copie;

	@BeforeClass
	public static void copie() throws Exception {
		// mkdir returns false if ./config already exists; then nothing is copied and efface leaves
		// the folder alone.
		copie = CONFIG.mkdir();
		for (File f : new File("run/config").listFiles((d, n) -> n.startsWith("groupe")))
			if (copie)
				Files.copy(f.toPath(), new File(CONFIG, f.getName()).toPath());
	}

	@AfterClass
	public static void efface() {
		if (copie) {
			for (File f : CONFIG.listFiles())
				f.delete();
			CONFIG.delete();
		}
	}

	@Test
	public void groupe() throws Exception {
		CSVDefinitionBloc b = CSVDefinitionBloc.getInstance();
		// The singleton must be the instance registered with ServiceManager under
		// IDefinitionBlock.
		assertEquals(b, ServiceManager.getInstance().get(IDefinitionBlock.class));
		assertEquals(104, b.getBlock("BENE"));
		assertEquals(2, b.getBlock("2"));
		// An unknown name yields block 0 instead of an exception.
		assertEquals(0, b.getBlock("INCONNU"));
		assertEquals("ASSU", b.getCSV(101).getTitre());
		List<DefinitionBlocExt> l = b.lireCSV(104);
		assertEquals("NIRCertifie", l.get(8).getId());
		assertEquals(TypeData.DN, l.get(11).getType());
		assertEquals(13, l.get(8).getLgmax());
		GroupData gd = b.createGroupData(101);
		assertEquals("ASSU", gd.getGroupName());
		assertEquals(12, gd.size());
		// A fresh GroupData holds an empty string for each field.
		assertEquals("", gd.getValue("CodeRegime"));
	}
}
