/*
 * Tests the lookup of error-code messages and the message patterns behind it. Before the class
 * runs, the message files from run/message are copied into a ./message folder under the working
 * directory. After the class, they are removed only if this class created that folder. messageSSV
 * checks lookups for known codes, an unknown code and code 0. motif writes two small CSV texts to
 * temporary files and checks how a pattern matches codes and fills its placeholders.
 */
package melmevan.exception.code;

import static org.junit.Assert.assertEquals;

import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Messages des fichiers livrés dans run/message, copiés dans ./message (dossier courant du test).
 */
public class CodeErreurTest {

	private static final File MESSAGE = new File("message");
	/**
	 * True only when mkdir created ./message. When the folder already exists, nothing is copied
	 * into it and efface leaves it in place.
	 */
	private static boolean copie;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void copie() throws Exception {
		// mkdir returns false if the folder already exists, so an existing ./message is never
		// overwritten.
		copie = MESSAGE.mkdir();
		for (File f : new File("run/message").listFiles())
			if (copie)
				Files.copy(f.toPath(), new File(MESSAGE, f.getName()).toPath());
	}

	@AfterClass
	public static void efface() {
		// Cleanup runs only for a folder copie created. Its files go first, because File.delete
		// does not remove a non-empty directory.
		if (copie) {
			for (File f : MESSAGE.listFiles())
				f.delete();
			MESSAGE.delete();
		}
	}

	@Test
	public void messageSSV() throws Throwable {
		CodeErreur ce = CodeErreur.getInstance();
		assertEquals("Carte PS Absente", ce.getMessageSSV(0xF001));
		assertEquals("Erreur de configuration du canal", ce.getMessageSSV(0x800C));
		assertEquals("Erreur de configuration du canal (galss.ini)", ce.getMessageSSV(0x8123));
		// An unknown code gives a fixed text followed by the code in hexadecimal. Code 0 gives the
		// empty string.
		assertEquals("Pas de Message pour le code :0x9052", ce.getMessageSSV(0x9052));
		assertEquals("", ce.getMessageSSV(0));
		assertEquals(true, ce.haveMessage(4));
		// Running main with no arguments only has to finish without throwing.
		CodeErreur.main(new String[0]);
	}

	/** Chiffres x du code et {identifiant} remplacé par le nom d'ids.csv, ou par la valeur sans nom. */
	@Test
	public void motif() throws Exception {
		CSVFile<ErreurDonne> err = lire(ErreurDonne.class, "t\nF6x2;Erreur {FICHIER} ({FICHIER})\n");
		CSVFile<IDNomFichier> ids = lire(IDNomFichier.class, "t\nFICHIER;1;tables\nFICHIER;a;autre\n");
		ErreurDonne ed = err.getData().get(0);
		ArrayList<IDNomFichier> lids = new ArrayList<>(ids.getData());
		ArrayList<String> id = new ArrayList<>(java.util.List.of("FICHIER"));
		// The x in F6x2 stands for any single hex digit. 0xF612 matches. 0xF613 differs in its
		// last digit, and 0x1F612 has five digits, so neither matches.
		assertEquals(true, ed.code(0xF612));
		assertEquals(false, ed.code(0xF613));
		assertEquals(false, ed.code(0x1F612));
		// The x digit 1 selects the ids row FICHIER;1, so both {FICHIER} placeholders become
		// "tables". Digit A selects the row written "a", giving "autre". Digit 3 has no row, so
		// the digit itself is inserted.
		assertEquals("Erreur tables (tables)", ed.getMessage(0xF612, id, lids));
		assertEquals("Erreur autre (autre)", ed.getMessage(0xF6A2, id, lids));
		assertEquals("Erreur 3 (3)", ed.getMessage(0xF632, id, lids));
	}

	/**
	 * setEntete(TITRE_DOC) is applied after readFile. This makes the first line "t" a title, so
	 * getData().get(0) is the first line after it.
	 */
	private <T> CSVFile<T> lire(Class<T> c, String texte) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), texte.getBytes(StandardCharsets.UTF_8));
		CSVFile<T> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()), c);
		csv.readFile();
		csv.setEntete(ICSVFile.Entete.TITRE_DOC);
		return csv;
	}
}
