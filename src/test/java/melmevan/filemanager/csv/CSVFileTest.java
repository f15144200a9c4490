package melmevan.filemanager.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import melmevan.exception.BindingException;
import melmevan.filemanager.AbstractFile.ErrorBindingStrategy;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.annotation.BindingCSV;
import melmevan.filemanager.log.LogManager;
import melmevan.structure.TypeData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Bean {
		@BindingCSV(0)
		String nom;
		@BindingCSV(1)
		int nombre;
		@BindingCSV(2)
		TypeData type;
	}

	@ClassRule
	public static TemporaryFolder logs = new TemporaryFolder();

	@BeforeClass
	public static void logs() {
		LogManager.setLogFolder(logs.getRoot().getPath());
	}

	private CSVFile<Bean> read(String text, ICSVFile.Entete entete) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		CSVFile<Bean> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()), Bean.class);
		csv.readFile();
		csv.setEntete(entete);
		return csv;
	}

	/** Un champ entre guillemets garde ';', les guillemets doublés et le saut de ligne, à la lecture et à la réécriture. */
	@Test
	public void quotedField() throws Exception {
		CSVFile<Bean> csv = read("a;\"x;y\";\"il dit \"\"oui\"\"\";\"ligne1\nligne2\"\nb;c\n", ICSVFile.Entete.NO_ENTETE);
		assertEquals(2, csv.getLignesCSV().size());
		assertArrayEquals(new String[] { "a", "x;y", "il dit \"oui\"", "ligne1\nligne2" }, csv.getDataLignesCSV(0).getLigne());
		csv.writeFile();
		CSVFile<Bean> relu = read(new String(Files.readAllBytes(new File(csv.getAccesseur().getName()).toPath()),
				StandardCharsets.UTF_8), ICSVFile.Entete.NO_ENTETE);
		assertEquals(true, CSVFile.equals(csv, relu));
		// les espaces d'une ligne de suite restent ; un guillemet jamais fermé garde la fin du fichier
		csv = read("a;\"x\n  y\";b\nc;\"d\ne;f\n", ICSVFile.Entete.NO_ENTETE);
		assertArrayEquals(new String[] { "a", "x\n  y", "b" }, csv.getDataLignesCSV(0).getLigne());
		assertEquals(2, csv.getLignesCSV().size());
	}

	/** Colonnes liées par @BindingCSV, relues par nom d'entête, et champ modifié recopié dans la ligne. */
	@Test
	public void binding() throws Exception {
		CSVFile<Bean> csv = read("Nom;Nombre;Type\nx;12;DS\ny;;\n", ICSVFile.Entete.TITRES_COLONNES);
		List<Bean> l = csv.getData();
		assertEquals(2, l.size());
		assertEquals(12, l.get(0).nombre);
		assertEquals(TypeData.DS, l.get(0).type);
		assertEquals(0, l.get(1).nombre);
		assertNull(l.get(1).type);
		assertEquals(12, csv.getDataLignesCSV(0).getValueInt("Nombre"));
		Bean b = csv.getDataLignesCSV(1).getData();
		b.nombre = 7;
		b.type = TypeData.N;
		csv.synchronizeFromData();
		assertArrayEquals(new String[] { "y", "7", "N" }, csv.getDataLignesCSV(1).getLigne());
	}

	/** Une valeur qui ne se convertit pas est levée par défaut, gardée avec la stratégie REGISTER. */
	@Test
	public void bindingError() throws Exception {
		CSVFile<Bean> csv = read("x;douze;A\ny;3;ZZ\nz;4;N\n", ICSVFile.Entete.NO_ENTETE);
		try {
			csv.getData();
			fail();
		} catch (BindingException e) {
			// stratégie EXCEPTION
		}
		csv.setStrategy(ErrorBindingStrategy.REGISTER);
		List<Bean> l = csv.getData();
		assertEquals(3, l.size());
		assertEquals(2, csv.getBindingException().size());
		assertEquals(4, l.get(2).nombre);
	}
}
