/*
 * Starts the update process in one of three modes chosen from command-line flags: a scheduled
 * service, a UI dialog, or one direct run. Every mode reaches updateTask, which finds module
 * directories in the module ini, asks a mail or remote monitor for updates, and turns the returned
 * exit level into a restart file. In service mode a MELMEVAN level also stops the other modules
 * and the process. UpdaterUITask is a hand-off object: a thread blocked in waitEvent or waitTask
 * is released by notifyEvent, notifyTask or close from another thread. The static log manager is
 * set once by initLog and read again by runRealm.
 */
package melmevan.update.main;

import melmevan.core.Console;
import melmevan.core.LockFile;
import melmevan.core.launch.CallModule;
import melmevan.core.launch.ILaunchMessage;
import melmevan.core.launch.LaunchModules;
import melmevan.core.launch.ModulesIni;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.LogManager;
import melmevan.log4j.adapter.Log4JManager;
import melmevan.monitor.configuration.SectionTask;
import melmevan.monitor.table.MonitorTable;
import melmevan.monitor.table.TableTool;
import melmevan.monitor.ui.view.util.ViewUtil;
import melmevan.service.IListManager;
import melmevan.service.ILogManager;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.update.communication.UpdaterListManager;
import melmevan.update.configuration.IMailUpdateManager;
import melmevan.update.configuration.MUIManager;
import melmevan.update.core.IMonitorUpdate;
import melmevan.update.exception.CheckException;
import melmevan.update.exception.RestartException;
import melmevan.update.lecteur.MonitorDistant;
import melmevan.update.log.LogUpdate;
import melmevan.update.log.UpdateListener;
import melmevan.update.mail.ConfigMailUpdate;
import melmevan.update.mail.MonitorMail;
import melmevan.update.run.RunDistant;
import melmevan.update.ui.ShowLstUpdateDlg;
import melmevan.update.ui.model.ModelUpdateListeEmetteurMail;
import melmevan.update.ui.model.ModelUpdateParamMail;
import melmevan.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Display;

public class StartMonitorUpdate {
    /**
     * Values passed through notifyEvent and waitEvent; APPLIQUER is also the answer waitEvent
     * gives on its own when no UI is waiting.
     */
    public enum CALLBACK_UI {
        APPLIQUER, CANCEL, REFRESH, FINISHED
    }

    /**
     * The scheduled service job runs updateTask in service mode, without restart, with a
     * non-waiting UpdaterUITask, so any waitEvent inside returns APPLIQUER at once.
     * RestartException is rethrown unchecked; under scheduleAtFixedRate a task that throws
     * suppresses all later runs. Every other Throwable is only logged, so the periodic schedule
     * continues.
     */
    public static final class UpdaterTask implements Runnable {

        @Override
        public void run() {
            try {
                Console.printTache("**+++>Update Task");
                updateTask(false, true, false, new UpdaterUITask(false));
            } catch (RestartException e) {
                throw new RuntimeException(e);
            } catch (Throwable e) {
                LogUpdate.error(LogUpdate.getLogUpdate(StartMonitorUpdate.class), "module update", e);
            }
        }
    }

    /**
     * Monitor object between an update thread and the dialog; every access to the shared MonitorEx
     * goes through methods synchronized on this instance.
     */
    public static final class UpdaterUITask implements Runnable {

        MonitorEx ex = null;
        /**
         * Shared state: waitTrait decides whether waits block, exit and callback each hold at most
         * one pending value, and close makes later waits return at once.
         */
        public class MonitorEx {
            public MonitorEx(boolean ui) {
                super();
                setWaitTrait(ui);
            }

            public boolean isWaitTrait() {
                return waitTrait;
            }

            public void setWaitTrait(boolean waitTrait) {
                this.waitTrait = waitTrait;
            }

            public ILaunchMessage.EXIT_LEVEL exit = null;
            private boolean waitTrait;
            public CALLBACK_UI callback = null;
            boolean close = false;

        }

        public UpdaterUITask(boolean ui) {
            super();
            ex = new MonitorEx(ui);
        }

        @Override
        public void run() {
            Console.printTache("**+++>prepare Task");
            try {
                // service is false here, so updateTask never writes the restart file or enters the
                // kill branch; a RestartException is only printed.
                updateTask(false, false, false, this);
            } catch (RestartException e) {
                e.printStackTrace();
            }
        }

        /**
         * Without waitTrait the event is dropped. A second call before waitEvent consumes the
         * first overwrites it, and notify wakes only one waiting thread.
         */
        public synchronized void notifyEvent(CALLBACK_UI c) {
            if (ex.isWaitTrait()) {
                ex.callback = c;
                notify();
            }
        }

        /**
         * Waits once, without a loop, so a wake from notifyTask or close returns whatever callback
         * holds then, possibly null. Without UI it stores APPLIQUER and returns it on every call.
         */
        public synchronized CALLBACK_UI waitEvent() {
            if (ex.isWaitTrait() && !ex.close) {
                if (ex.callback == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The callback is consumed, also one that arrived before the wait, so each
                // notifyEvent is answered once.
                CALLBACK_UI c = ex.callback;
                ex.callback = null;
                return c;
            } else if (!ex.isWaitTrait()) {
                // without UI the update is applied directly
                ex.callback = CALLBACK_UI.APPLIQUER;
            }
            // Reached after close, returning CANCEL on every later call because it is not cleared,
            // or without UI, returning APPLIQUER.
            return ex.callback;
        }

        /**
         * Same rule as notifyEvent: ignored without waitTrait, and an unconsumed exit level is
         * overwritten.
         */
        public synchronized void notifyTask(ILaunchMessage.EXIT_LEVEL exit) {
            if (ex.isWaitTrait()) {
                ex.exit = exit;
                notify();
            }
        }

        /**
         * Without UI notifyTask never stores anything, so this returns null unless exit was set
         * elsewhere; after close it returns any pending exit without clearing it.
         */
        public synchronized ILaunchMessage.EXIT_LEVEL waitTask() {
            if (ex.isWaitTrait() && !ex.close) {
                if (ex.exit == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The exit is consumed, also one that arrived before the wait.
                ILaunchMessage.EXIT_LEVEL exit = ex.exit;
                ex.exit = null;
                return exit;
            } else {
                return ex.exit;
            }
        }

        /**
         * Sets CANCEL and close together so both wait methods stop blocking from now on; notify
         * releases one thread already inside wait.
         */
        public synchronized void close() {
            Console.printTache("**+++>Close Task");
            ex.callback = CALLBACK_UI.CANCEL;
            ex.close = true;
            notify();
        }
    }

    /**
     * Marker file in the working directory, created when the MELMEVAN branch stops the modules and
     * deleted at the next service start.
     */
    private static final String NO_RESTART = "noRestart";
    /**
     * Set by initLog, then used by runRealm to attach the update listener; null until initLog has
     * succeeded.
     */
    private static ILogManager ilogm = null;

    private boolean isService = false;
    private boolean isRestart = false;
    private boolean isLecteur = false;
    private boolean isUi = false;
    ScheduledExecutorService execute = null;
    /**
     * Future of the periodic update started in run.
     */
    ScheduledFuture<?> sf = null;
    ScheduledFuture<?> sfClose = null;

    public StartMonitorUpdate() {
    }

    public StartMonitorUpdate(boolean isService, boolean isRestart, boolean isUi) {
        this.isService = isService;
        this.isRestart = isRestart;
        this.isUi = isUi;
    }

    public void setLecteur(boolean b) {
        isLecteur = b;
    }

    /**
     * The mail update manager and list manager are registered first because run and updateTask
     * fetch them from ServiceManager. Flags are read left to right, so "-service -run" leaves
     * isService false. Reading stops at the first argument that does not start with "-".
     */
    public static void main(String[] args) {
        ServiceManager.getInstance().put(IMailUpdateManager.class, MUIManager.getInstance());
        ServiceManager.getInstance().put(IListManager.class, UpdaterListManager.getInstance());
        StartMonitorUpdate st = new StartMonitorUpdate();
        int length = args.length;
        for (int i = 0; i < length; i++) {
            String str = args[i];
            if (!str.startsWith("-")) {
                i++;
                break;
            }
            if (str.equals("-service")) {
                st.isService = true;
            }
            if (str.equals("-run")) {
                st.isService = false;
            }
            if (str.equals("-restart")) {
                st.isRestart = true;
            }
            if (str.equals("-lecteur")) {
                st.isLecteur = true;
            }
            if (str.equals("-ui")) {
                st.isUi = true;
            }

        }
        // Only an empty argument list forces service mode; "-ui" alone leaves isService false.
        if (length == 0) {
            st.isService = true;
            Console.printMonitor("Setting service update", Console.LEVEL1);
        }

        try {
            st.run();
        } catch (ExceptionMelmevan e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one entry per requested name, in the same order. Entries stay null when the module
     * dir is empty or a lookup throws; a failure part way leaves the later entries null. For
     * example getModules("update") with no module dir gives [null].
     */
    public static CallModule[] getModules(String... modules) {
        ILogFile lf = LogUpdate.getLogUpdate(StartMonitorUpdate.class);
        String inifolder = MyProperties.getModuleDir();
        CallModule[] cms = new CallModule[modules.length];
        try {
            if (!StringUtils.isEmpty(inifolder)) {
                LaunchModules lm = new LaunchModules(inifolder);
                ModulesIni modIni = lm.getModulesIni();
                int i = 0;
                for (String module : modules) {
                    cms[i++] = modIni.getModule(module);

                }
                return cms;
            }
        } catch (ExceptionMelmevan e1) {
            e1.printStackTrace();
            lf.add(e1.createLogInfo());
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUpdate.error(lf, "module update", e1);
        }
        return cms;
    }

    /**
     * A failure in initLog is printed and the run continues. Service mode takes the update lock,
     * may run one update at start and block until it ends, then schedules periodic runs and
     * returns.
     */
    public void run() throws ExceptionMelmevan {

        try {
            initLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdaterListManager.getInstance();

        if (isService) {


            getModules("update");
            LockFile.lock("update");
            execute = Executors.newScheduledThreadPool(1);


            SectionTask t = ServiceManager.getInstance().get(IMailUpdateManager.class).getUpdaterIni().getTask();
            t.setDebutJour(true);

            long delaiSec = t.getDelaiSec();

            // the marker file is left by a previous run that already stopped the modules itself
            boolean testNoRestart = new File(NO_RESTART).delete();

            // delete returns true only if the marker existed, so the start-up run is skipped once
            // after a MELMEVAN stop, and the marker is gone for the next start.
            if (t.isOnRestart(true) && !testNoRestart) {
                // The value is used in seconds; "5s" is the default handed to the ini reader.
                long delaiOnRestart = t.getDelaiOnRestart("5s");
                try {
                    execute.schedule(new UpdaterTask(), delaiOnRestart, TimeUnit.SECONDS);
                    // shutdown followed by awaitTermination makes run block until this single run
                    // ends, up to 24 hours. The executor cannot take new tasks afterwards, which
                    // is why a new pool is created below.
                    execute.shutdown();
                    execute.awaitTermination(24, TimeUnit.HOURS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            long initialDelaiS = t.getInitialDelaiS();

            if (delaiSec > 0) {
                execute = Executors.newScheduledThreadPool(1);

                // First run after initialDelaiS seconds, then every delaiSec: with 60 and 3600 it
                // runs at 60 s, 3660 s, 7260 s. A slow run delays the next one, never overlaps it.
                // The pool thread is non-daemon, so the JVM stays up after run returns.
                sf = execute.scheduleAtFixedRate(new UpdaterTask(), initialDelaiS, delaiSec, TimeUnit.SECONDS);
            }





        } else if (isUi) {
            runRealm(false);
        } else {
            // isUi is false on this branch, so the UpdaterUITask never blocks and the update
            // applies without asking.
            updateTask(isRestart, false, isLecteur, new UpdaterUITask(isUi));
        }
    }

    /**
     * The dialog runs on the calling thread and the update on a background thread, linked by
     * monitorTask and the listener. With realm true the dialog opens inside the SWT display's
     * default data-binding realm.
     */
    public void runRealm(boolean realm) {

        final UpdaterUITask monitorTask = new UpdaterUITask(isUi);


        execute = Executors.newScheduledThreadPool(1);


        UpdateListener uli = new UpdateListener();

        // The listener is attached only when initLog has already run, as it does through run.
        if (ilogm != null) {
            ilogm.addListener(uli);
        }
        final Display display = Display.getDefault();

        final ShowLstUpdateDlg dlg = new ShowLstUpdateDlg(ViewUtil.createDialogShell(display), monitorTask, uli);

        dlg.setModelUpdate(new ModelUpdateParamMail());
        dlg.setModelEmetteurUpdate(new ModelUpdateListeEmetteurMail());

        // Started before the dialog opens, so the update works while the dialog is shown.
        Thread bgt = new Thread(monitorTask);
        bgt.start();

        if (realm) {
            Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
                @Override
                public void run() {
                    dlg.open();
                }
            });
        } else {
            dlg.open();
        }

        // After open returns, close marks CANCEL and wakes a blocked worker, so the join below can
        // finish.
        monitorTask.close();
        try {
            bgt.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by the ilogm null check, so repeated calls do nothing; the Log4J manager is
     * registered as the ILogManager service.
     */
    private static void initLog() {

        if (ilogm == null) {
            LogManager.getInstance(false, false);

            Log4JManager log4j = Log4JManager.getInstance();
            log4j.registerConfig(LogUpdate.update);
            ilogm = log4j;
            ServiceManager.getInstance().put(ILogManager.class, ilogm);
        }
    }

    /**
     * Always returns 0, on success and on a caught failure. Module slots are 0 update, 1 melmevan,
     * 2 ihm, 3 lecteur, 4 scanwatch, 5 monitor_master; balDir stays "." when the update module is
     * not found.
     */
    public static int updateTask(boolean restart, boolean service, boolean isLecteur, UpdaterUITask monitorTask)
            throws RestartException {
        ILogFile lf = LogUpdate.getLogUpdate(StartMonitorUpdate.class);

        String balDir = ".";

        String installDir = "../..";
        CallModule[] cms = getModules("update", "melmevan", "ihm", "lecteur", "scanwatch", "monitor_master");
        if (cms[0] != null) {
            balDir = cms[0].getDir();

        }
        CallModule cmihm = cms[2];
        CallModule cmlect = cms[3];
        CallModule cmscan = cms[4];
        CallModule cmMonitor = cms[5];
        // The install dir is the parent of the melmevan module directory, else the parent of the
        // lecteur directory, else "../..".
        if (cms[1] != null) {
            // For a melmevan dir "/opt/app/melmevan" the install dir becomes "/opt/app".
            installDir = new File(cms[1].getDir()).getParent();
        } else if (cmlect != null) {
            installDir = new File(cmlect.getDir()).getParent();
        }

        ConfigMailUpdate.registerBalDir(balDir);
        RunDistant copyDistant = new RunDistant();
        copyDistant.setBaseDir(installDir);
        // The remote address is loaded only when the lecteur module is known.
        if (cmlect != null) {
            copyDistant.loadAddressMelmevan(cmlect.getDir());
        }

        // MonitorDistant takes neither service nor monitorTask, so in lecteur mode the UI hand-off
        // is not used.
        IMonitorUpdate monitor = isLecteur ? new MonitorDistant() : new MonitorMail(service, monitorTask);
        boolean exitUpdate = false;
        try {
            monitor.setModDir(balDir);
            // Resolved against the working directory without normalising: "../.." run from
            // /opt/app/update/bin gives "/opt/app/update/bin/../..".
            installDir = new File(installDir).getAbsolutePath();
            ILaunchMessage.EXIT_LEVEL level = null;
            level = monitor.recvUpdates(copyDistant, installDir, restart);

            if (service && !isLecteur) {
                if (level == ILaunchMessage.EXIT_LEVEL.TASKOK) {
                    // The cast holds because this branch excludes isLecteur, so monitor is a
                    // MonitorMail. Only a MELMEVAN answer replaces TASKOK.
                    ILaunchMessage.EXIT_LEVEL force = ((MonitorMail) monitor).forceRestart(level);
                    level = force == ILaunchMessage.EXIT_LEVEL.MELMEVAN ? force : level;
                }
            }

            // Levels not listed, TASKOK among them, write no restart file.
            switch (level) {
                case MODULE:
                case LECTEUR:
                case MELMEVAN:
                // MODULE, LECTEUR, MELMEVAN and COMMUN fall through to ECHEC on purpose, so in
                // service mode each of them writes the restart file. When restart is set, the file
                // records ECHEC instead of the level.
                case COMMUN:

                case ECHEC:
                    if (service)
                        LockFile.createRestartFile("update", restart ? ILaunchMessage.EXIT_LEVEL.ECHEC : level);
                    break;
                default:
                    break;
            }
            // The stop-and-exit path runs only for a service run that is not a restart and uses
            // the mail monitor.
            if (service && !restart && !isLecteur) {
                switch (level) {
                    case MELMEVAN:
                        // Set before any kill, so the finally block schedules the exit even if a
                        // kill or quitOrder throws.
                        exitUpdate = true;

                        // Read at the next service start to skip the start-up update run.
                        LockFile.createInfoFile(NO_RESTART, "");

                        if (cmihm != null)
                            LaunchModules.killModule(cmihm, true);
                        if (cmlect != null)
                            LaunchModules.killModule(cmlect, true);
                        if (cmscan != null)
                            LaunchModules.killModule(cmscan, true);
                        if (cmMonitor != null)
                            LaunchModules.killAllUsers(cmMonitor, true);

                        // The post-decrement gives body values 5, 4, 3, 2, 1: up to five attempts
                        // with a 5 s pause after each failure. The fifth failure is rethrown to
                        // the catch below, which logs it and returns 0. Success sets nbRetry to 0
                        // and ends the loop.
                        int nbRetry = 6;
                        while (nbRetry-- > 0) {
                            try {
                                copyDistant.quitOrder();
                                nbRetry = 0;
                            } catch (ExceptionMelmevan e) {
                                e.printStackTrace();
                                Thread.sleep(5000);
                                if (nbRetry == 1)
                                    throw (e);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (ExceptionMelmevan e1) {
            e1.printStackTrace();
            lf.add(e1.createLogInfo());
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            LogUpdate.error(lf, "Exception", e);
            return 0;
        } finally {
            // This runs even when a catch above has returned, so once the MELMEVAN branch has been
            // entered the process still stops. 120000 ms gives the process two minutes to finish
            // before System.exit.
            if (exitUpdate) {
                // leave the process time to finish before stopping it
                Timer timer = new Timer();
                // new Timer() uses a non-daemon thread, so the process stays up until this task
                // calls System.exit.
                TimerTask stopUpdate = new TimerTask() {

                    @Override
                    public void run() {
                        System.exit(0);

                    }

                };
                long timeToEnd = 120000;
                timer.schedule(stopUpdate, new Date(System.currentTimeMillis() + timeToEnd));
            }
        }
        return 0;
    }

    /**
     * Writes one trace and two error entries to the update log; it needs IMailUpdateManager
     * registered and throws if reading the task section fails.
     */
    public static void testLog() throws ExceptionMelmevan {

        ServiceManager.getInstance().get(IMailUpdateManager.class).getUpdaterIni().getTask();
        ILogFile log = LogUpdate.getLogUpdate(StartMonitorUpdate.class);

        LogUpdate.trace(log, "Message direct");
        LogUpdate.error(log, "erreur ", new CheckException("Check Exception"));
        LogUpdate.error(log, new CheckException("Check Exception 2"));

    }

    /**
     * Loads the "csv:CodeIK" list, wraps each row as a MonitorTable, compacts the table, then adds
     * one hand-built entry; an ExceptionMelmevan is only printed.
     */
    public static void testTable() {

        IListManager ilm = ServiceManager.getInstance().get(IListManager.class);

        try {
            Table<?> tb = ilm.getList("csv:CodeIK");
            List<MonitorTable> lst = new ArrayList<MonitorTable>();
            for (ILigne<?> l : tb.getLignes()) {
                lst.add(MonitorTable.create(l));
            }

            TableTool.compactCSV(tb);
            TableTool.compact(tb);
            lst.add(new MonitorTable("t7", "row:AMO^GetAMODest").setCol("pk_AMO").setExclusion("DateFinValidite"));
        } catch (ExceptionMelmevan e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Builds a command for testup.cmd inside balDir and starts it without waiting for it; an
     * IOException from exec is printed.
     */
    public static void testUpCmd(String balDir) {
        try {
            String cmd = "\"" + balDir + "\\" + "testup.cmd" + "\"" + " 1> fich.txt 2> err.txt";
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
