/*
 * Tests how IniFile binds ini text to beans annotated with BindingIni and writes changed beans
 * back. Each test writes its text to the class-wide temporary folder in the platform charset,
 * reads it through FileManager, and binds it with getData. Write-back tests change the bean, call
 * synchronizeFromData and then writeFile, and compare the file text after normalising line
 * endings. The cases cover GalssINI canal arrays, numbered module keys and sections, required
 * keys, and unparsable numbers.
 */
package melmevan.filemanager.ini;

import static org.junit.Assert.*;

import melmevan.core.launch.CallModule;
import melmevan.core.launch.CommonModule;
import melmevan.core.launch.DLLModule;
import melmevan.exception.BindingException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.BindingIni.Category;
import melmevan.filemanager.log.LogManager;
import melmevan.structure.Canal;
import melmevan.structure.GalssINI;
import melmevan.structure.SesamIni;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void logFolder() {
		// The log folder is set before any IniFile is created, so logs written while binding land
		// in the temporary folder.
		LogManager.setLogFolder(new File(tmp.getRoot(), "log").getPath());
	}

	/**
	 * One canal with one PAD holding two LADs, plus a leading comment and [PROTOCOLE0] and
	 * [TRACES] sections. The output later starts with [CONFIG], so the comment is not written
	 * back, while the keys of the other sections survive.
	 */
	static final String GALSS = "; configuration\n[CONFIG]\nNbCanaux=1\nTraceLevel=0\n[PROTOCOLE0]\nNomLib=galss.so\nConfig=1, 2\n"
			+ "[CANAL1]\nTCanal=1\nIndex=1\nProtocole=0\nNbPAD=1\n[CANAL1.PAD1]\nPAD=2\nNbLAD=2\n"
			+ "[CANAL1.PAD1.LAD1]\nLAD=0\nNomLAD=Log_SV\nNbAlias=1\nNomAlias1=X\n[CANAL1.PAD1.LAD2]\nLAD=1\nNomLAD=CPS\n"
			+ "[TRACES]\nFichier=galss.log\n";

	/**
	 * TemporaryFolder.newFile throws if the name already exists, and this folder lives for the
	 * whole class. Every call therefore needs its own file name.
	 */
	private static <T> IniFile<T> ini(String name, String text, Class<T> c) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(Charset.defaultCharset()));
		IniFile<T> ini = FileManager.getInstance().createIniFile(new FileAccesseur(f.getPath()), c);
		ini.readFile();
		return ini;
	}

	/**
	 * Line separators are turned into \n so that the expected strings hold on every platform.
	 */
	private static String text(IniFile<?> ini) throws Exception {
		return new String(Files.readAllBytes(new File(ini.getAccesseur().getName()).toPath()), Charset.defaultCharset())
				.replace(System.lineSeparator(), "\n");
	}

	/** Job: a bean read, changed and written back keeps the other sections and keys. */
	@Test
	public void galssReadChangeWrite() throws Exception {
		IniFile<GalssINI> ini = ini("galss.ini", GALSS, GalssINI.class);
		GalssINI g = ini.getData();
		assertEquals(1, g.nbcanaux);
		assertEquals(1, g.canal.length);
		// portCom comes from the canal's Index key, as the CANAL2 section written later shows with
		// Index=7.
		assertEquals(1, g.canal[0].portCom);
		assertEquals("CPS", g.canal[0].pad[0].lad[1].nomLad);
		assertEquals("X", g.canal[0].findLad(0).alias);
		// no Caracteristiques key: toString and clone work (Canal mend)
		assertTrue(g.toString().contains("config=[1, 2]") && g.toString().contains("caracteristiques=null"));
		// The clone is independent of the original: renaming its LAD leaves NomLAD=CPS in CANAL1
		// while CANAL2 gets CPS2.
		Canal second = g.canal[0].clone();
		second.portCom = 7;
		second.pad[0].lad[1].nomLad = "CPS2";
		g.canal = new Canal[] { g.canal[0], second };
		g.nbcanaux = 2;
		// synchronizeFromData copies the bean's fields into the sections and must run before
		// writeFile. The second array element becomes the CANAL2 sections.
		ini.synchronizeFromData();
		ini.writeFile();
		String out = text(ini);
		assertTrue(out.startsWith("[CONFIG]\nNbCanaux=2\nTraceLevel=0\n"));
		assertTrue(out.contains("[TRACES]\nFichier=galss.log\n"));
		assertTrue(out.contains("Config=1, 2\n"));
		assertTrue(out.contains("[CANAL1.PAD1.LAD2]\nLAD=1\nNomLAD=CPS\n\n"));
		assertTrue(out.contains("[CANAL2]\nTCanal=1\nIndex=7\nProtocole=0\nNbPAD=1\n"));
		// Sections created from the bean get every bound key, including NbAlias=0. The existing
		// CANAL1.PAD1.LAD2 section is written with only the keys it had, as the previous assertion
		// shows.
		assertTrue(out.contains("[CANAL2.PAD1.LAD2]\nLAD=1\nNomLAD=CPS2\nNbAlias=0\n"));
		assertFalse(out.contains("Caracteristiques"));

		// A fresh IniFile on the same accessor reads the rewritten file, proving that it parses
		// back into two canals.
		IniFile<GalssINI> again = FileManager.getInstance().createIniFile(ini.getAccesseur(), GalssINI.class);
		again.readFile();
		g = again.getData();
		assertEquals(2, g.canal.length);
		assertEquals(7, g.canal[1].portCom);
		// Shrinking the array to one canal removes every CANAL2 section when the file is written
		// again.
		g.canal = new Canal[] { g.canal[0] };
		again.synchronizeFromData();
		again.writeFile();
		out = text(again);
		assertFalse(out.contains("CANAL2"));
		assertTrue(out.contains("[CANAL1.PAD1.LAD1]"));
	}

	public static class Modules {
		@BindingIni(value = "COMMON", type = Category.SECTION)
		CommonModule common;
		/**
		 * The % in module% is filled with 1, 2, …, so the array binds module1 and module2 in
		 * order.
		 */
		@BindingIni(value = "module%", type = Category.SECTION, isarray = true)
		CallModule[] modules;
		@BindingIni(value = "absent", type = Category.SECTION)
		CallModule absent;
	}

	/**
	 * version=3 sits before any section. The cp keys appear out of numeric order, jar is empty,
	 * and note is a key that Modules binds nowhere.
	 */
	static final String MODULES = "version=3\n[COMMON]\ncnda=1\ncp1=common.jar\n[module1]\nname=lecteur\nclass=a.B\njar=\n"
			+ "cp2=b.jar\ncp10=c.jar\ncp1=a.jar\ndep=update, replace\noptionVm1=-Xmx1g\noptionVm2=-Dx=1\nnote=garder\n"
			+ "[module2]\nauto=1\ncommoncp=0\n";

	/** Numbered keys and sections, defaults, context, comma lists; then LaunchModules.write's clean-up of empty keys. */
	@Test
	public void modulesBindingAndWriteBack() throws Exception {
		IniFile<Modules> ini = ini("modules.ini", MODULES, Modules.class);
		Modules m = ini.getData();
		assertTrue(m.common.isCnda());
		CallModule lecteur = m.modules[0], second = m.modules[1];
		assertEquals("lecteur", lecteur.getName());
		// Values are ordered by the number in the key name, not by text or file order: cp1, cp2
		// and cp10 give a, b and c.
		assertEquals("[a.jar, b.jar, c.jar]", Arrays.toString(lecteur.getCps()));
		// The value "update, replace" is split at the comma and the space is dropped.
		assertEquals("[update, replace]", Arrays.toString(lecteur.getDep()));
		// Keys that are absent take defaults: auto becomes "0" and commoncp becomes "1". A section
		// with no name key takes its section name, as module2 shows.
		assertEquals("0", lecteur.getAuto());
		assertEquals("1", lecteur.getCommoncp());
		assertEquals("module2", second.getName());
		assertEquals("0", second.getCommoncp());
		// The [absent] section is missing from the text, yet the field is still filled with an
		// object whose name is "0".
		assertEquals("0", m.absent.getName());

		lecteur.setOptionVm(new String[] { "" });
		lecteur.setDep(new String[0]);
		second.setJar("x.jar");
		ini.synchronizeFromData();
		// LaunchModules.write: empty optionVm, jar and dep keys are dropped
		for (SectionIniFile<?> sif : ini.getSection()) {
			// The key names are copied because deleteValue changes the section while the loop
			// runs.
			List<String> lstName = new ArrayList<String>(sif.getListname());
			for (String name : lstName)
				if (name.matches("^(optionVm|jar|dep).*") && "".equals(sif.getValue(name, "")))
					sif.deleteValue(name);
		}
		ini.writeFile();
		// The expected text drops the emptied optionVm and dep keys and the empty jar key of
		// module1. It keeps note, appends jar=x.jar at the end of module2, and writes no [absent]
		// section.
		assertEquals("version=3\n\n[COMMON]\ncnda=1\ncp1=common.jar\n\n[module1]\nname=lecteur\nclass=a.B\n"
				+ "cp2=b.jar\ncp10=c.jar\ncp1=a.jar\nnote=garder\n\n[module2]\nauto=1\ncommoncp=0\njar=x.jar\n\n", text(ini));
	}

	public static class Libs {
		@BindingIni(value = "SSV", type = Category.SECTION)
		DLLModule ssv;
		@BindingIni(value = "STS", type = Category.SECTION)
		DLLModule sts;
	}

	@Test
	public void requiredKeyOnlyInPresentSection() throws Exception {
		// The section [ssv] binds to the field bound to "SSV", so section names match regardless
		// of case. The STS section is missing, which is no error, and its values stay null.
		Libs l = ini("libs.ini", "[ssv]\nversion=7.01\nLibName=ssv.so\nLibPath=lib\n", Libs.class).getData();
		assertEquals("lib", l.ssv.getLibPath());
		assertNull(l.sts.getLibName());
		try {
			// The section is present but has no LibPath key, so binding fails with a message
			// naming LibPath.
			ini("libs2.ini", "[SSV]\nVersion=7.01\nLibName=ssv.so\n", Libs.class).getData();
			fail();
		} catch (BindingException e) {
			assertTrue(e.getMessage().contains("LibPath"));
		}
	}

	@Test
	public void sesamRepertoireTable() throws Exception {
		SesamIni s = ini("sesam.ini", "[COMMUN]\nRepertoireTravail=C:\\sesam\\travail\nRepertoireTable=C:\\sesam\\tables\n",
				SesamIni.class).getData();
		// Backslashes in values are kept as written.
		assertEquals("C:\\sesam\\tables", s.getServiceCommun().getRepertoireTable());
	}

	@Test
	public void badNumberIsBindingError() throws Exception {
		try {
			// NbCanaux cannot be parsed as an int, so a BindingException names the field nbcanaux.
			ini("bad.ini", "[CONFIG]\nNbCanaux=deux\n", GalssINI.class).getData();
			fail();
		} catch (BindingException e) {
			assertTrue(e.getMessage().contains("nbcanaux"));
		}
	}
}
