package melmevan.core.launch;

import melmevan.core.LockFile;
import melmevan.core.property.MyProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * A module for the launcher tests: takes its lock, adds "args|startCode|cnda|pid" to <id>.runs,
 * leaves a MODULE restart file once when <id>.again exists, and runs while the file hold (or <id>.hold)
 * exists.
 */
public class ModuleProbe {
	public static void main(String[] args) throws Exception {
		String id = MyProperties.getIDModule();
		LockFile.lock(id);
		String line = String.join(" ", args) + "|" + MyProperties.getPropertyStartCode() + "|"
				+ MyProperties.getPropertyCNDA() + "|" + ProcessHandle.current().pid() + "\n";
		Files.write(Paths.get(id + ".runs"), line.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		if (new File(id + ".again").delete())
			LockFile.createRestartFile(id, ILaunchMessage.EXIT_LEVEL.MODULE);
		while (new File("hold").exists() || new File(id + ".hold").exists())
			Thread.sleep(50);
	}
}
