package melmevan.core;

import melmevan.core.launch.CallModule;
import melmevan.core.launch.ILaunchMessage.EXIT_LEVEL;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Lock and marker files of the modules. A module takes its lock in its working folder: the file
 * <module>.lock holds its process id, and the lock is held while that process lives. The
 * restart file <module>.restart holds the exit level a module asks the launcher for.
 */
public class LockFile {

	private static final String LOCK = ".lock";
	private static final String RESTART = ".restart";

	private static File file(String dir, String name) {
		return new File(StringUtils.isEmpty(dir) ? "." : dir, name);
	}

	/**
	 * Takes the lock of the module for this process. Returns false when another live process
	 * holds it.
	 */
	public static boolean lock(String module) {
		File f = file("", module + LOCK);
		Optional<ProcessHandle> owner = owner(f);
		long pid = ProcessHandle.current().pid();
		if (owner.isPresent() && owner.get().pid() != pid)
			return false;
		try {
			Files.write(f.toPath(), String.valueOf(pid).getBytes(StandardCharsets.US_ASCII));
			f.deleteOnExit();
			return true;
		} catch (IOException e) {
			Console.printException(e);
			return false;
		}
	}

	/**
	 * True when <dir>/<name>.lock names a live process.
	 */
	public static boolean testLock(String dir, String name) {
		return owner(file(dir, name + LOCK)).isPresent();
	}

	private static Optional<ProcessHandle> owner(File lock) {
		try {
			long pid = Long.parseLong(new String(Files.readAllBytes(lock.toPath()), StandardCharsets.US_ASCII).trim());
			return ProcessHandle.of(pid).filter(ProcessHandle::isAlive);
		} catch (IOException | NumberFormatException e) {
			return Optional.empty();
		}
	}

	/**
	 * Ends the process that holds the lock <pathDirName>.lock: asked to stop, or killed with its
	 * child processes when killpid is set. The lock of a killed process is removed.
	 */
	public static void killTask(String pathDirName, boolean killpid) {
		File lock = new File(pathDirName + LOCK);
		Optional<ProcessHandle> owner = owner(lock);
		if (owner.isEmpty() || owner.get().pid() == ProcessHandle.current().pid())
			return;
		ProcessHandle ph = owner.get();
		if (killpid) {
			ph.descendants().forEach(ProcessHandle::destroyForcibly);
			ph.destroyForcibly();
		} else
			ph.destroy();
		try {
			ph.onExit().get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			Console.printLaunch("process " + ph.pid() + " still running", Console.LEVEL1);
		}
		if (!ph.isAlive())
			lock.delete();
	}

	/**
	 * Id of this JVM, from its runtime MXBean name (pid@host), handed to the replace module.
	 */
	public static String getMxInfo() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int at = name.indexOf('@');
		return at < 0 ? name : name.substring(0, at);
	}

	/**
	 * Leaves <module>.restart in the working folder, read by the launcher when the module ends.
	 */
	public static void createRestartFile(String module, EXIT_LEVEL level) {
		createInfoFile(module + RESTART, level.name());
	}

	/**
	 * The level left by the module, TASKOK when it left none, ECHEC when the file is unreadable.
	 */
	public static EXIT_LEVEL testRestart(CallModule cm) {
		File f = file(cm.getDir(), cm.getName() + RESTART);
		if (!f.exists())
			return EXIT_LEVEL.TASKOK;
		try {
			EXIT_LEVEL level = EnumUtil.getEnumValue(EXIT_LEVEL.class,
					new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim());
			return level == null ? EXIT_LEVEL.ECHEC : level;
		} catch (IOException e) {
			return EXIT_LEVEL.ECHEC;
		}
	}

	public static void delRestart(CallModule cm) {
		file(cm.getDir(), cm.getName() + RESTART).delete();
	}

	/**
	 * Writes a marker file, relative to the working folder.
	 */
	public static void createInfoFile(String name, String content) {
		try {
			Files.write(new File(name).toPath(), StringUtils.notNull(content).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Console.printException(e);
		}
	}
}
