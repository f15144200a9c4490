/*
 * Runs each operation of the group in list order. By default it executes the operation's command
 * through the platform shell in execDir, echoing each output line to the console and, when a list
 * is given, to the reply. Subclasses override runOperation to prepare files first and then call
 * back into this command step. In service mode a watchdog thread kills the process tree after 30
 * minutes, and exec reports that as a failure.
 */
package melmevan.update.run;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.update.core.UpdateIni;
import melmevan.update.exception.OperationException;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Groupe d'operations d'une mise a jour : la commande de chacune est executee par le shell dans le
 * dossier d'execution, sa sortie est gardee pour la reponse. En service, une commande qui depasse
 * le delai est arretee (personne ne peut le faire).
 */
public class RunOperation {

	/**
	 * Minutes used both by the watchdog and by the wait that follows draining the output.
	 */
	private static final long SERVICE_TIMEOUT_MIN = 30;

	/**
	 * Filled by classes of the same package; run walks it in order.
	 */
	List<UpdateIni.Operation> lstgroupop = new ArrayList<UpdateIni.Operation>();
	private String execDir = ".";
	protected boolean service = false;

	public void setExecDir(String execDir) {
		this.execDir = execDir;
	}

	public String getExecDir() {
		return execDir;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public void run() throws ExceptionMelmevan {
		run(null);
	}

	/**
	 * @param lstSend recoit les lignes de resultat (null : non gardees)
	 */
	public void run(ArrayList<ByteArray> lstSend) throws ExceptionMelmevan {
		// An exception from one operation propagates at once, so the operations after it do not
		// run.
		for (UpdateIni.Operation op : lstgroupop)
			runOperation(op, lstSend);
	}

	protected void runOperation(UpdateIni.Operation op, List<ByteArray> lstSend) throws ExceptionMelmevan {
		// A null or empty command skips execution, so a subclass's own step (copy, extraction,
		// copy into a table) can make up the whole operation.
		if (!StringUtils.isEmpty(op.getCmd()))
			exec(op, op.getCmd(), lstSend);
	}

	protected void exec(UpdateIni.Operation op, String cmd, List<ByteArray> lstSend) throws OperationException {
		boolean windows = System.getProperty("os.name", "").startsWith("Windows");
		// "cmd /c" on Windows and "/bin/sh -c" elsewhere, so the whole string is parsed by the
		// shell, including pipes and redirections.
		ProcessBuilder pb = windows ? new ProcessBuilder("cmd", "/c", cmd) : new ProcessBuilder("/bin/sh", "-c", cmd);
		File dir = new File(execDir);
		// Creates the working folder so that start does not fail on a missing directory.
		dir.mkdirs();
		// Merging stderr into stdout lets the single reader below drain both, so the child cannot
		// stall on a full error pipe.
		pb.directory(dir).redirectErrorStream(true);
		try {
			Process p = pb.start();
			AtomicBoolean timedOut = new AtomicBoolean();
			if (service) {
				Thread watchdog = new Thread(() -> {
					try {
						if (!p.waitFor(SERVICE_TIMEOUT_MIN, TimeUnit.MINUTES)) {
							timedOut.set(true);
							// Child processes are killed before the shell, since killing only the
							// shell can leave them running with the output pipe still open.
							p.descendants().forEach(ProcessHandle::destroyForcibly);
							p.destroyForcibly();
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
				watchdog.setDaemon(true);
				watchdog.start();
			}
			// Reading until end of stream blocks until the process, and every process holding the
			// pipe, has exited or been killed.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					Console.printTache(line);
					if (lstSend != null)
						lstSend.add(new ByteArray(line));
				}
			}
			// After a watchdog kill the flag reports the timeout; otherwise this waits up to
			// another 30 minutes for the exit before failing.
			if (service && (timedOut.get() || !p.waitFor(SERVICE_TIMEOUT_MIN, TimeUnit.MINUTES))) {
				p.destroyForcibly();
				throw new OperationException(op + " : " + cmd + " arretee apres " + SERVICE_TIMEOUT_MIN + " min", null, 1);
			}
			int code = p.waitFor();
			// A non-zero exit becomes the exception code, e.g. exit 2 gives "... a rendu 2" with
			// code 2.
			if (code != 0)
				throw new OperationException(op + " : " + cmd + " a rendu " + code, null, code);
		} catch (IOException e) {
			throw new OperationException(op + " : " + cmd, e, 0);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so the caller can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new OperationException(op + " : " + cmd + " interrompue", e, 0);
		}
	}
}
