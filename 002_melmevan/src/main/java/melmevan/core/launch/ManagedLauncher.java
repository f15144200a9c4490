package melmevan.core.launch;

import melmevan.core.Console;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the threads and processes of one launch pass: the main modules (waited on first), the
 * async modules, and the managed modules (update, replace) whose JVMs are ended when the main
 * modules are done. A synchronous managed run is waited on at once with waitSync.
 */
public class ManagedLauncher {

	private static ManagedLauncher instance;

	private final List<Thread> mainThreads = new ArrayList<Thread>();
	private final List<Thread> asyncThreads = new ArrayList<Thread>();
	private final List<Thread> managedThreads = new ArrayList<Thread>();
	private final List<Process> managedProcesses = new ArrayList<Process>();
	private Thread syncThread;
	private boolean mainWaited;
	private ILaunchMessage messageModule;

	public static synchronized ManagedLauncher getInstance() {
		if (instance == null)
			instance = new ManagedLauncher();
		return instance;
	}

	/**
	 * Forgets the threads and processes of the previous pass. The message module is kept.
	 */
	public synchronized void clear() {
		mainThreads.clear();
		asyncThreads.clear();
		managedThreads.clear();
		managedProcesses.clear();
		syncThread = null;
		mainWaited = false;
	}

	public synchronized void addThreadToWait(Thread t) {
		mainThreads.add(t);
	}

	public synchronized void addASynchThread(Thread t) {
		asyncThreads.add(t);
	}

	public synchronized void addManagedProcess(Process p) {
		managedProcesses.add(p);
	}

	public synchronized void removeManagedProcess(Process p) {
		managedProcesses.remove(p);
	}

	public void addMessageModule(ILaunchMessage launchMessage) {
		messageModule = launchMessage;
	}

	public ILaunchMessage getMessageModule() {
		return messageModule;
	}

	/**
	 * Starts the module of that name as a managed module in its own thread. A synchronous run is
	 * then waited on with waitSync; the others with waitManagedModules.
	 */
	public void loadManagedModule(IModules modules, String name, boolean sync, String... args) {
		CallModule cm = modules.getModulesIni().getModule(name);
		if (cm == null) {
			Console.printLaunch_("Module \"" + name + "\" absent de modules.ini");
			return;
		}
		LaunchModules.RunModule r = modules.createRunModule(cm, args);
		r.setManaged(true);
		Thread t = new Thread(r, name);
		synchronized (this) {
			if (sync)
				syncThread = t;
			else
				managedThreads.add(t);
		}
		t.start();
	}

	public void waitSync() {
		Thread t;
		synchronized (this) {
			t = syncThread;
			syncThread = null;
		}
		join(t);
	}

	public void waitForMainModules() {
		List<Thread> lst = copy(mainThreads);
		mainWaited = !lst.isEmpty();
		for (Thread t : lst)
			join(t);
	}

	/**
	 * Once the main modules have ended, the managed modules still running are ended too. Without
	 * a main module there is nothing they outlive, and they are left to waitManagedModules.
	 */
	public void killManagedModules() {
		if (mainWaited)
			killManagedProcesses();
	}

	/**
	 * Ends the managed modules still running, as when a waited module asks for the restart of the
	 * modules.
	 */
	public void killManagedProcesses() {
		for (Process p : copyProcesses()) {
			Console.printLaunch("kill managed process " + p.pid(), Console.LEVEL1);
			p.destroy();
		}
	}

	public void waitasyncModules() {
		for (Thread t : copy(asyncThreads))
			join(t);
	}

	public void waitManagedModules() {
		for (Thread t : copy(managedThreads))
			join(t);
	}

	private synchronized List<Thread> copy(List<Thread> lst) {
		return new ArrayList<Thread>(lst);
	}

	private synchronized List<Process> copyProcesses() {
		return new ArrayList<Process>(managedProcesses);
	}

	private static void join(Thread t) {
		if (t == null)
			return;
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
