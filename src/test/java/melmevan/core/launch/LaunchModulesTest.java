/*
 * Runs LaunchModules.main as a separate java process whose working directory is a temporary folder
 * holding modules.ini. ModuleProbe's lock, .runs and hold files land there and the test reads them
 * back. start builds the command line with -DmonitorUpdate=0 and -Ddblaunch=1, and run waits for
 * the launcher to end and returns its exit code and output. stop deletes the shared hold file so
 * running probes and the launcher can end. awaitLocks polls LockFile until the named modules are
 * up.
 */
package melmevan.core.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import melmevan.core.LockFile;
import melmevan.lecteur.serveur.CoreTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs LaunchModules.main in its own JVM, in a folder holding a modules.ini whose modules are
 * ModuleProbe: a (auto, depends on b), b and c, and lecteur for the restart.
 */
public class LaunchModulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;
	private File hold;

	/**
	 * section(1, "a", "1", "b") gives a [module1] named a, run from ".", with class ModuleProbe,
	 * auto=1 and dep=b; the dep line is left out when dep is null.
	 */
	private static String section(int n, String name, String auto, String dep) {
		return "[module" + n + "]\nname=" + name + "\ndir=.\nclass=" + ModuleProbe.class.getName() + "\nauto=" + auto
				+ (dep == null ? "" : "\ndep=" + dep) + "\n";
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		hold = new File(dir, "hold");
		// cp1 carries the test JVM's class path so that launched modules can load ModuleProbe.
		String ini = "[common]\ncp1=" + System.getProperty("java.class.path") + "\n" + section(1, "a", "1", "b")
				+ section(2, "b", "0", null) + section(3, "c", "0", null);
		Files.write(new File(dir, "modules.ini").toPath(), ini.getBytes());
	}

	private Process start(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-DmonitorUpdate=0", "-Ddblaunch=1"));
		// Only a -D in first position becomes a JVM option; the loop below skips every -D, so one
		// given later is dropped.
		if (args.length > 0 && args[0].startsWith("-D"))
			cmd.add(args[0]);
		cmd.add(LaunchModules.class.getName());
		for (String a : args)
			if (!a.startsWith("-D"))
				cmd.add(a);
		// Error output is merged so a single read gathers the whole output.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	/** Runs the launcher to its end; returns its exit code and output. */
	private Object[] run(String... args) throws Exception {
		Process p = start(args);
		// All output is read before waitFor so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		return new Object[] { p.waitFor(), out };
	}

	private List<String> runs(String id) throws Exception {
		File f = new File(dir, id + ".runs");
		return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
	}

	private void awaitLocks(String... ids) throws Exception {
		// 400 passes of 50 ms give about 20 s before the AssertionError.
		for (int i = 0; i < 400; i++) {
			boolean all = true;
			for (String id : ids)
				all &= LockFile.testLock(dir.getPath(), id);
			if (all)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("locks not taken");
	}

	private String stop(Process launcher) throws Exception {
		// Deleting hold ends every probe that has no <id>.hold of its own; the read then lasts
		// until the launcher closes its output.
		hold.delete();
		String out = new String(launcher.getInputStream().readAllBytes());
		launcher.waitFor();
		return out;
	}

	@Test
	public void autoModulesStartDependenciesFirstAndOnce() throws Exception {
		hold.createNewFile();
		// With no arguments the launcher starts the auto module a, which needs b.
		Process first = start();
		awaitLocks("a", "b");
		// A second launch while a and b hold their locks must not start them again, hence one
		// record each.
		run();
		String out = stop(first);
		// b's start command has to appear before a's.
		assertTrue(out.indexOf("-Didmodule=b") >= 0 && out.indexOf("-Didmodule=b") < out.indexOf("-Didmodule=a"));
		assertEquals(1, runs("a").size());
		assertEquals(1, runs("b").size());
		assertTrue(runs("c").isEmpty());
		// The fourth field of a record is the pid: a, b and the first launcher are three different
		// processes.
		String pidA = runs("a").get(0).split("\\|")[3];
		assertNotEquals(pidA, runs("b").get(0).split("\\|")[3]);
		assertNotEquals(pidA, String.valueOf(first.pid()));
		// With the pid removed, the record shows no arguments, start code DEFAULT and cnda false.
		assertEquals("|DEFAULT|false", runs("a").get(0).substring(0, runs("a").get(0).lastIndexOf('|')));
	}

	@Test
	public void moduleStartsWithItsArguments() throws Exception {
		run("c", "x", "-y");
		String[] rec = runs("c").get(0).split("\\|");
		assertEquals("x -y", rec[0]);
		// Without -startCode the code is the module id followed by 14 digits.
		assertTrue(rec[1].matches("c\\d{14}"));
		assertTrue(((String) run("zz")[1]).contains("Commande \"zz\" inconnue"));
	}

	@Test
	public void listCountRemoveLocksAndOptions() throws Exception {
		hold.createNewFile();
		Process first = start();
		awaitLocks("a", "b");
		String list = (String) run("-list")[1];
		assertTrue(Arrays.asList(list.split("\\R")).containsAll(Arrays.asList("a", "b", "c")));
		// The exit code of -countrun is the number of running modules, here a and b.
		assertEquals(2, run("-countrun")[0]);
		// -rmlock removes the lock files while the modules still run, so the count drops to 0.
		run("-rmlock");
		assertFalse(new File(dir, "a.lock").exists() || new File(dir, "b.lock").exists());
		assertEquals(0, run("-countrun")[0]);
		stop(first);
		// -nodep starts a without b, and the two options set the second and third fields of a's
		// new record.
		run("-nodep", "-startCode", "S1", "-cnda", "a", "p1");
		assertEquals("p1|S1|true", runs("a").get(1).substring(0, runs("a").get(1).lastIndexOf('|')));
		assertEquals(1, runs("b").size());
	}

	/**
	 * The full start: lecteur's restart file ends the update service, which runs on, and starts both
	 * again, whatever the update service's last pass left.
	 */
	@Test
	public void restartFileStartsTheModulesAgain() throws Exception {
		Files.write(new File(dir, "modules.ini").toPath(), ("[common]\ncp1=" + System.getProperty("java.class.path")
				+ "\n" + section(1, "lecteur", "1", null) + section(2, "update", "1", null)).getBytes());
		// lecteur.again makes the lecteur probe leave a MODULE restart file once.
		new File(dir, "lecteur.again").createNewFile();
		File update = new File(dir, "update.hold");
		// update.hold keeps the update probe alive while the launcher deals with lecteur's
		// restart.
		update.createNewFile();
		// an earlier pass of the update service failed
		Files.writeString(new File(dir, "update.restart").toPath(), "ECHEC");
		// run blocks until the launcher ends, so it is run on its own thread.
		FutureTask<Object[]> launcher = new FutureTask<Object[]>(() -> run());
		new Thread(launcher).start();
		for (int i = 0; i < 400 && runs("update").size() < 2; i++)
			Thread.sleep(50);
		assertEquals(2, runs("update").size());
		// Letting update end allows the launcher to finish; get waits at most 60 s.
		update.delete();
		launcher.get(60, TimeUnit.SECONDS);
		assertEquals(2, runs("lecteur").size());
		assertFalse(new File(dir, "lecteur.restart").exists());
		new File(dir, "lecteur.again").createNewFile();
		// As the first argument, -DrestartAll=0 becomes a JVM option of the launcher.
		run("-DrestartAll=0");
		assertEquals(3, runs("lecteur").size());
	}

	/** diagnostic and its dependency lecteur, no server running: the tool waits for the server started with it. */
	@Test
	public void moduleWithItsDependencyColdStart() throws Exception {
		int port = CoreTest.freePort();
		File run = CoreTest.install(tmp.newFolder("run"), port, "libssvstub.so");
		String modules = Files.readString(Path.of("run", "modules.ini"));
		// Only the text from [module4] up to [module5] of the repository's modules.ini is
		// appended.
		Files.writeString(new File(run, "modules.ini").toPath(), modules.substring(modules.indexOf("[module4]"), modules.indexOf("[module5]")),
				StandardOpenOption.APPEND);
		for (String ini : new String[] { "client.ini", "client-lecteurs.ini" }) {
			Path client = new File(run, "config/" + ini).toPath();
			Files.writeString(client, Files.readString(client).replace("port=9870", "port=" + port));
		}
		Process launcher = CoreTest.java(run, "-DmonitorUpdate=0", LaunchModules.class.getName(), "diagnostic", "-segment", "LISLEC", "-out", "f");
		try {
			File f = new File(run, "f");
			// 600 passes of 100 ms give the diagnostic tool up to about 60 s to write f.
			for (int i = 0; i < 600 && f.length() == 0; i++)
				Thread.sleep(100);
			assertEquals("NBLEC|2", Files.readString(f.toPath(), StandardCharsets.ISO_8859_1).trim());
		} finally {
			// Descendants are killed before the launcher so that no module process is left
			// running.
			launcher.descendants().forEach(ProcessHandle::destroyForcibly);
			launcher.destroyForcibly();
		}
	}
}
