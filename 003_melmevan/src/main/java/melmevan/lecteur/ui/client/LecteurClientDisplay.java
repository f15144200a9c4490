/*
 * Runs the card-reader module's system-tray front end, an SWT client of a background service
 * reached through UIServiceClient. main picks the desktop user and its log folder, may clear stale
 * tray icons, then must call init, initSystray, registerLog and run in that order, because each
 * step uses fields the one before it set. Tray menu items route through callBack, which either
 * opens dialogs or hands SignalEvent and SignalNotify runnables to clientHandler.sendSignal.
 * Service status comes back through updateStatus, which redraws the icon and menus on the UI
 * thread. Dialog, message-box and balloon requests are moved onto the UI thread with syncExec, and
 * the shared volatile flags flag and stopped end the two event loops.
 */
package melmevan.lecteur.ui.client;

import melmevan.core.Console;
import melmevan.core.launch.ILaunchMessage;
import melmevan.core.launch.listener.ConnectionServiceClient;
import melmevan.core.launch.listener.NotificationQueue;
import melmevan.core.launch.listener.UIServiceClient;
import melmevan.core.launch.service.IServiceConstante;
import melmevan.core.launch.service.ini.DSIniManager;
import melmevan.core.launch.service.ini.ServiceProperties;
import melmevan.core.launch.user.TrayUtil;
import melmevan.core.launch.user.UserUtil;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.LogFile;
import melmevan.filemanager.log.LogListener;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.LoadConfig;
import melmevan.lecteur.config.ModSSVINI;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.serveur.ui.ShowConfig;
import melmevan.lecteur.ui.constante.ILecteurUIConstante;
import melmevan.lecteur.ui.core.ILaunchDisplay;
import melmevan.structure.GalssINI;
import melmevan.table.util.FormatLigne;
import melmevan.ui.dialog.AboutDialog;
import melmevan.ui.dialog.LecteurDialog;
import melmevan.ui.dialog.SelectionListDialog;
import melmevan.ui.dialog.ShowLog;
import melmevan.ui.log.INotificationMessage;
import melmevan.ui.log.LogListenerUI;
import melmevan.ui.ressource.LoadImage;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;
import melmevan.util.StringUtils;

import com.mirilio.melmevan.property.DesktopProperties;
import com.mirilio.desktop.user.DesktopManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Serves both as the launcher display, supplying reader dialogs, message boxes and balloon tips,
 * and as the status listener that UIServiceClient calls through updateStatus.
 */
public class LecteurClientDisplay implements ILaunchDisplay, UIServiceClient.IUpdateStatus, ILecteurUIConstante {
    /**
     * These suffixes are appended to the caller's title in internalGetLecteur, and which one is
     * used depends on which inputs the dialog asks for.
     */
    public static final String SELECTION_LECTEUR = ": Sélection Lecteur";
    public static final String SAISIE_DU_CODE_PIN = ": Saisie du code pin";
    public static final String SELECTION_LECTEUR_ET_SAISIE_DU_CODE_PORTEUR = ": Sélection Lecteur et Saisie du code Porteur";
    public static final String MODULE_DE_LECTURE_DE_CARTE_MELMEVAN = "Module de Lecture de Carte MELMEVAN";
    
    /**
     * When no desktop_user system property is given, the current desktop user is used and fixTray
     * is forced to 0, so the tray wait only runs when a user is passed in. With fixTray 1 it only
     * waits for the tray; with fixTray 2 or more it also runs remove for removeLast milliseconds.
     */
    public static void main(final String args[]) {
        String desktop_user = System.getProperty("desktop_user", "");
        int fixTray = DesktopProperties.fixTray();
        if (StringUtils.isEmpty(desktop_user)) {
            fixTray=0;
            desktop_user = DesktopManager.getInstance().getCurrentUser();
        }
        LogManager.setLogFolder("log/users/" + desktop_user);
        UserUtil.lockUser(desktop_user, "lecteur_desktop");
        DesktopManager.getInstance().getCurrentUser();
        LecteurClientDisplay lecteurClient = new LecteurClientDisplay();
        if (fixTray > 0) {
            ServiceProperties prop = new ServiceProperties("desktop.properties");
            prop.loadRoot(MyProperties.getModuleDir());
            // A missing key gives a delay of 5000 ms; nbPeriod defaults to 2 and is passed to the
            // tray wait, whose try count is only printed.
            int removeLast = prop.findAllUsersInt("icon.remove.delay", 5000);
            prop.findAllUsersInt("icon.startup.delay", 15000);
            int nbPeriod = prop.findAllUsersInt("toolbar.complete.nbperiod", 2);
            int nbTry = TrayUtil.waitTray(10, nbPeriod);
            TrayUtil.printTrayStartup(nbTry);
            if (fixTray > 1) {
                lecteurClient.remove(removeLast);
            }
        }
        // init must come first because initSystray uses display, shell and clientHandler, and
        // registerLog uses the listener that init creates; run blocks until its loop ends.
        lecteurClient.init();
        lecteurClient.initSystray();
        lecteurClient.registerLog();
        LogManager.getInstance();
        lecteurClient.run();
    }

    private Display      display;
    private Shell        shell;
    private Tray         tray;
    private TrayItem     item;
    private ToolTip      tip;
    /**
     * Set to true as soon as initSystray starts, even when the system tray turns out to be
     * unavailable.
     */
    private boolean      systray = false;

    public final boolean haveUI() {
        return systray;
    }

    private MenuItem     start   = null;
    private MenuItem     stop    = null;
    /**
     * Keeps run's event loop going. responseEvent clears it on QUIT, which can be reached through
     * runnables given to sendSignal, so it is volatile and is paired with display.wake.
     */
    volatile boolean     flag    = true;
    /**
     * The first listener receives local log output once registerLog runs; the second backs the log
     * window and refills itself from the service.
     */
    private LogListenerUI LogListenerUI;
    private LogListenerClient LogListenerClient;
    private Image        imageon = null;
    private Image        imageoff = null;
    UIServiceClient      clientHandler;
    LoadConfig loadConfig;
    /**
     * Set by RemoveTask on the timer thread to end the sleep loop in remove.
     */
    volatile boolean     stopped = false;
    /**
     * These menu references let updateMenu enable or disable items as the server status changes;
     * they stay null when no system tray exists.
     */
    MenuItem menuLog;
    MenuItem menuGalssStart;
    MenuItem menuGalssReload;
    MenuItem subMenuMess;
    MenuItem menuNotify;

    // Clears leftover tray icons and shows a placeholder icon until the delay elapses
    private void remove(int removeLast) {
        // Uses its own Display and Shell and disposes them at the end, before init opens the
        // display used for the rest of the run.
        display = new Display();
        Shell shell2 = new Shell(display);
        tray = display.getSystemTray();
        for (TrayItem oldItem : tray.getItems()) {
            if (!oldItem.isDisposed()) {
                oldItem.dispose();
            }
        }
        Image image = loadImage("icons/VOFF.ICO", true);
        TrayItem item2 = new TrayItem(tray, SWT.NONE);
        item2.setImage(image);
        // The timer thread is not a daemon, so the finally block cancels it; otherwise it would
        // keep the JVM alive. With the default delay, RemoveTask ends the loop after 5000 ms.
        Timer ttask = new Timer("remove", false);
        TimerTask tt = new RemoveTask();
        ttask.schedule(tt, removeLast);
        // shell2 is never disposed here, so in practice the loop ends only when stopped is set and
        // display.wake interrupts the sleep.
        while (!shell2.isDisposed() && !stopped) {
            if (!display.readAndDispatch()) display.sleep();
        }
        try {
            if (image != null) image.dispose();
            item2.dispose();
            tray.dispose();
            display.dispose();
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            tt.cancel();
            ttask.cancel();
        }
    }

    public void init() {
        display = Display.getDefault();
        shell = new Shell(display);
        LogListenerUI = new LogListenerUI(this);
        LogListenerClient = new LogListenerClient(this);
        LogFile lf = LogManager.getInstance().getLogFile(desktop);
        DSIniManager csiManager = DSIniManager.getInstance("desktop.ini");
        // When desktop.ini has no client section, the service connection falls back to port 9875;
        // otherwise it uses that section.
        final ConnectionServiceClient csc = 
                csiManager.getSectionClient() == null ? new ConnectionServiceClient(9875, lf, "service"):
                    new ConnectionServiceClient(csiManager.getSectionClient(), lf, "service");
        // Registers this object as the status listener, so the service client can call
        // updateStatus from then on.
        clientHandler = new UIServiceClient("lecteur", csc, this, lf);
    }

    public void initSystray() {
        systray = true;
        tray = display.getSystemTray();
        if (tray == null) {
            Console.printConsoleTool("System Tray n'est pas applicable");
            LogManager.getInstance().message("System Tray n'est pas applicable");
        } else {
            // When hideicon.txt exists in the working directory, no tray item is created and no
            // icons are loaded. item then stays null, so the popup menu is built but can never be
            // opened, because MenuDetect is only hooked on item.
            if (!new File("hideicon.txt").exists()) {
                item = new TrayItem(tray, SWT.NONE);
                imageon = loadImage("icons/VON.ICO", true);
                imageoff = loadImage("icons/VOFF.ICO", false);
                item.setImage(imageoff);
                item.setToolTipText(MODULE_DE_LECTURE_DE_CARTE_MELMEVAN);
            }
            tip = new ToolTip(shell, SWT.BALLOON);
            final Menu menu = new Menu(shell, SWT.POP_UP);
            start = null;
            stop = null;
            createMenuGalss(menu);
            createMenuMess(menu);
            createMenuBase(menu);
            // The Galss start and reload items and the Messages submenu stay disabled until
            // updateMenu sees SERV_OPEN.
            menuGalssReload.setEnabled(false);
            menuGalssStart.setEnabled(false);
            subMenuMess.setEnabled(false);
            // The check box starts in the notification state that the service client already
            // holds.
            menuNotify.setSelection(clientHandler.isNotify());

            if (item != null) {
                item.addListener(SWT.MenuDetect, new Listener() {
                    public void handleEvent(Event event) {
                        menu.setVisible(true);
                    }
                });
            }
            // Passing true first asks the service for fresh status and user data before the menus
            // are evaluated.
            updateMenu(true);
        }
    }

    public LogListener getLogListenerUI() {
        return LogListenerUI;
    }

    /**
     * The same UI listener is registered twice: once as the system listener and once on the
     * LogManager instance.
     */
    public void registerLog() {	
        LogListener log = getLogListenerUI();
        LogManager.systemListener(log);
        LogManager.getInstance().addListener(log);
    }

    /**
     * Refreshes the status again, starts the client task, then pumps events. Every Throwable is
     * caught inside the loop, so one failing handler does not close the tray. The loop ends when
     * the shell is disposed or flag is cleared. Child resources are disposed before the display,
     * and exitTask sits in finally so it runs even if disposal throws.
     */
    @Override
    public void run() {
        updateMenu(true);
        clientHandler.createTask();
        while (!shell.isDisposed() && flag) {
            try {
                if (!display.readAndDispatch()) display.sleep();
            } catch (Throwable e) {
                System.err.println(e);
                e.printStackTrace();
            }
        }
        try {
            if (item != null) item.dispose();
            if (tray != null) tray.dispose();
            if (imageon != null) imageon.dispose();
            if (imageoff != null) imageoff.dispose();
            if (shell != null) shell.dispose();
            if (display != null) display.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            clientHandler.exitTask();
        }
    }

    /**
     * Handles every menu action. Any Throwable is printed to stderr rather than propagated to SWT,
     * and the method always returns 0. Dialogs are created on fresh top-level shells and reuse the
     * "on" icon.
     */
    public int callBack(final MenuItem menuItem, final LECTEUR_EVENT event) {
        try {
            switch (event) {
            case QUIT:
                signalStop();
                break;
            case CONFIG_SERVER:
                final ShowConfig<ModSSVINI> sc = new ShowConfig<ModSSVINI>(new Shell(), SWT.NONE);
                sc.setIni(loadConfig.getIni());
                sc.setImage(imageon);
                sc.open();
                break;
            case REDEMARRER:
                // The restart is signalled to the service before the local configuration is
                // reloaded.
                signalEvent(event);
                loadConfig.loadIni();
                break;

            case START_GALSS:
                signalEvent(LECTEUR_EVENT.START_GALSS);
                break;
            case STOP_GALSS:
                // Galss is stopped locally first, and the service is told afterwards.
                GalssManager.getInstance().stopGalss();
                signalEvent(LECTEUR_EVENT.STOP_GALSS);
                break;
            case RELOAD_GALSS:
                signalEvent(LECTEUR_EVENT.RELOAD_GALSS);
                break;

            case CONFIG_GALSS:
                final ShowConfig<GalssINI> sg = new ShowConfig<GalssINI>(new Shell(), SWT.NONE);
                sg.setIni(GalssManager.getInstance().getGini());
                sg.setImage(imageon);
                sg.open();
                break;
            case DISPLAY_LOG:
                final ShowLog sl = new ShowLog(new Shell(), SWT.NONE);
                sl.setLogListenerUi(LogListenerClient);
                sl.setImage(imageon);
                sl.open();
                break;
            case SC_START:
                // SC_START and SC_STOP only re-evaluate the menus from cached status, without
                // querying the service.
                updateMenu(false);
                break;
            case SC_STOP:
                updateMenu(false);
                break;
            case NOTIFY:
                // Sends the check box's new state, already toggled by SWT when the event fires.
                clientHandler.sendSignal(new SignalNotify(menuItem.getSelection()));
                break;
            case APROPOS:
                final AboutDialog apropos = new AboutDialog(new Shell(), "MelmeVan (Module lecteur)");
                apropos.setImage(imageon);
                try {
                    // If fetching the about text fails, the error is printed and the dialog still
                    // opens.
                    apropos.receve(this.clientHandler.sendCmd(new String[] { "APROPOS" }));
                }catch(Exception e) {
                    e.printStackTrace();
                }
                apropos.open(); 
                break;
            default:
                break;
            }
        } catch (Throwable e) {
            System.err.println(e);
        }
        return 0;
    }

    @SuppressWarnings("unused")
    private void createMenuServer(Menu menu) { 
        final MenuItem submenu = new MenuItem(menu, SWT.CASCADE);
        final Menu menu2 = new Menu(submenu);
        submenu.setMenu(menu2);
        submenu.setText("Serveur");

        createMenuItem(menu2, LECTEUR_EVENT.START_SERVER);
        createMenuItem(menu2, LECTEUR_EVENT.STOP_SERVER);
        createMenuItem(menu2, LECTEUR_EVENT.REDEMARRER);
        createMenuItem(menu2, LECTEUR_EVENT.CONFIG_SERVER);
    }

    private void createMenuBase(final Menu menu) { 
        createMenuItem(menu, LECTEUR_EVENT.APROPOS);
        createMenuItem(menu, LECTEUR_EVENT.QUIT);
    }

    /**
     * Keeps the start and reload items so updateMenu can enable them; stop and configuration have
     * no reference kept.
     */
    private void createMenuGalss(final Menu menu) { 
        final MenuItem submenu = new MenuItem(menu, SWT.CASCADE);
        final Menu menu2 = new Menu(submenu);
        submenu.setMenu(menu2);
        submenu.setText("Service Galss");
        menuGalssStart = createMenuItem(menu2, LECTEUR_EVENT.START_GALSS);
        createMenuItem(menu2, LECTEUR_EVENT.STOP_GALSS);
        menuGalssReload = createMenuItem(menu2, LECTEUR_EVENT.RELOAD_GALSS);
        createMenuItem(menu2, LECTEUR_EVENT.CONFIG_GALSS);
    }

    /**
     * The notify item is built by hand because createMenuItem only makes push items, and this one
     * must be a check box. The whole submenu is kept so updateMenu can enable or disable it as a
     * block.
     */
    private void createMenuMess(final Menu menu) { 
        final MenuItem submenu = new MenuItem(menu, SWT.CASCADE);
        final Menu menu2 = new Menu(submenu);
        submenu.setMenu(menu2);
        submenu.setText("Messages");
        subMenuMess = submenu;
        final MenuItem mi = new MenuItem(menu2, SWT.CHECK);
        final LECTEUR_EVENT callback = LECTEUR_EVENT.NOTIFY;
        mi.setText(callback.getLibelle());
        mi.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                callBack(mi, callback);
            }
        });
        menuNotify = mi;
        menuLog = createMenuItem(menu2, LECTEUR_EVENT.DISPLAY_LOG);
    }

    /**
     * The last server status applied to the icon. It starts null, so an initial null status causes
     * no change, and the off icon set in initSystray stays.
     */
    IServiceConstante.SERVER_STATUS oldStatus;

    /**
     * Synchronized because it runs from initSystray, run and callBack as well as from
     * updateStatus's syncExec. Icon and menus change only when the status differs from oldStatus.
     * SERV_CLOSED or null shows the off icon and disables Messages. SERV_OPEN shows the on icon
     * and enables Messages and the Galss items. Any other status, such as SERV_STOPPED, changes
     * nothing visible but is still recorded.
     */
    public synchronized void updateMenu(boolean refresh) {
        if (refresh) {
            clientHandler.refreshStatus();
            clientHandler.refreshUser();
        }
        if (clientHandler.getScStatus() == IServiceConstante.SC_STATUS.SC_STARTED) {
            if (start != null) start.setEnabled(false);
            if (stop != null) stop.setEnabled(true);
        } else if (clientHandler.getScStatus() == IServiceConstante.SC_STATUS.SC_STOPPED) {
            if (start != null) start.setEnabled(true);
            if (stop != null) stop.setEnabled(false);
        }
        if (item != null) {
            IServiceConstante.SERVER_STATUS servStatus = clientHandler.getServStatus();
            if (oldStatus != servStatus) {
                if (servStatus == null || servStatus.equals(IServiceConstante.SERVER_STATUS.SERV_CLOSED)) {
                    if (!new File("hideicon.txt").exists()) {
                        item.setImage(imageoff);
                    }
                    subMenuMess.setEnabled(false);
                } else if (servStatus.equals(IServiceConstante.SERVER_STATUS.SERV_OPEN)) {
                    if (!new File("hideicon.txt").exists()) {
                        item.setImage(imageon);
                    }
                    menuGalssReload.setEnabled(true);
                    menuGalssStart.setEnabled(true);
                    subMenuMess.setEnabled(true);
                }
                oldStatus = servStatus;
            }
        }
    }

    /**
     * Called by the service client when the status changes. It does nothing once flag is cleared.
     * syncExec blocks the caller until the UI thread has applied the menu state. A closed or
     * unresponsive server then triggers signalStop.
     */
    public void updateStatus() {
        if (!flag) return;
        try {
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    updateMenu(false);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (clientHandler.serverClosed() || clientHandler.serverNotResponding()) {
            signalStop();
        }
    }

    /**
     * Applies the local side of an event after its command was sent, and runs even when the send
     * threw. QUIT clears flag and wakes the display so a sleeping run loop notices. RELOAD_GALSS
     * reloads Galss in this process.
     */
    private void responseEvent(LECTEUR_EVENT event, ArrayList<ByteArray> lstRet) {
        switch (event) {
        case QUIT:
            LogManager.getInstance().message("Arret de l'interface client");
            flag = false;
            if (display != null) display.wake();
            break;
        case RELOAD_GALSS:
            try {
                GalssManager.getInstance().reloadGalss();
            } catch (ExceptionMelmevan e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    /**
     * This overload always shows an error box when the command fails.
     */
    private void signalEvent(LECTEUR_EVENT event) throws ExceptionMelmevan {
        this.clientHandler.sendSignal(new SignalEvent(event, true));
    }

    private void signalEvent(LECTEUR_EVENT event, boolean showErr) throws ExceptionMelmevan {
        this.clientHandler.sendSignal(new SignalEvent(event, showErr));
    }

    /**
     * Unless the server reports SERV_STOPPED, and a null status counts as not stopped, QUIT is
     * sent without an error box, and its response clears flag. When the server is already stopped,
     * QUIT is applied locally at once.
     */
    @Override
    public void signalStop() {
        ArrayList<ByteArray> lstRet = null;
        try {
            if (this.clientHandler.getServStatus() != IServiceConstante.SERVER_STATUS.SERV_STOPPED)
                signalEvent(LECTEUR_EVENT.QUIT, false);
            else responseEvent(LECTEUR_EVENT.QUIT, lstRet);
        } catch (ExceptionMelmevan e) {
            e.printStackTrace();
        }

    }

    private Image loadImage(String path, boolean withIcon) {
        return LoadImage.loadImageIcon(display, LecteurClientDisplay.class, path, withIcon);
    }

    /**
     * Creates a push item labelled by the event's libelle, whose selection calls callBack with the
     * item and the event.
     */
    private MenuItem createMenuItem(Menu menu, final LECTEUR_EVENT callback) {
        final MenuItem mi = new MenuItem(menu, SWT.PUSH);
        mi.setText(callback.getLibelle());
        mi.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                callBack(mi, callback);
            }
        });
        return mi;
    }

    @Override
    public ParamLecteur getLecteur(final ParamLecteur paramPS, final String text, final boolean askCode) {
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    internalGetLecteur(paramPS, text, askCode);
                } catch (Exception e) {}
            }
        });
        return paramPS;
    }

    /**
     * Asks for the PIN when it is empty and b is true, and for the reader when it is 0. For
     * example, reader 3 with PIN "1234" shows no dialog and becomes -3. Reader 3 with an empty PIN
     * and b true asks only for the PIN; on OK (result 1) the PIN is stored and the reader becomes
     * -3, and on cancel it stays 3. Reader 0 stores the chosen reader as given, without negation.
     */
    public ParamLecteur internalGetLecteur(ParamLecteur paramPS, String text, boolean b) {
        try {
            boolean askcodepin = paramPS.getCodepin().length() == 0 && b ? true : false;
            boolean asklecteur = paramPS.getLecteur() == 0 ? true : false;
            if (askcodepin || asklecteur) {
                // The number of reader choices offered is the channel count from the Galss ini.
                int nblecteur = GalssManager.getInstance().getGalSSini().nbcanaux;
                // The primary-modal parent shell is disposed after the dialog closes, whatever its
                // result.
                final Shell parent = new Shell(display, SWT.PRIMARY_MODAL);
                LecteurDialog ld = new LecteurDialog(parent, nblecteur, SWT.NONE);

                ld.setInputs(asklecteur, askcodepin);

                if (askcodepin && asklecteur) ld.setText(text + SELECTION_LECTEUR_ET_SAISIE_DU_CODE_PORTEUR);
                if (askcodepin && !asklecteur) ld.setText(text + SAISIE_DU_CODE_PIN);
                if (!askcodepin && asklecteur) ld.setText(text + SELECTION_LECTEUR);
                ld.setButtonPasDeLecture(false);

                ld.open();
                if (ld.getResult() == 1) {
                    if (askcodepin) paramPS.setCodepin(ld.getCode());
                    if (asklecteur) paramPS.setLecteur(ld.getLecteur());
                    if (!asklecteur) paramPS.setLecteur(-paramPS.getLecteur());
                }
                parent.dispose();
            } else {
                paramPS.setLecteur(-paramPS.getLecteur());
            }
        } catch (Exception e) {}
        return paramPS;
    }

    @Override
    public int select(String name, ArrayList<GroupData> list, FormatLigne[] fligne) {
        return select(name, list, null, null, fligne);
    }

    @Override
    public int select(String name, List<GroupData> list, GroupData header, FormatLigne fheader, FormatLigne[] fligne) {
        // Delegates to the static selection dialog with a null last argument and returns its
        // result unchanged.
        return SelectionListDialog.select(name, list, header, fheader, fligne, null);
    }

    @Override
    public void signalRestart(ILaunchMessage.EXIT_LEVEL level) {
    }

    /**
     * Replaces the tooltip on each call: the old balloon is disposed and a new one is attached to
     * the tray item. Auto-hide is off, so it stays until dismissed. Nothing is shown when
     * initSystray never created tip.
     */
    @Override
    public void showBallonTooltips(final String message) {
        if (display == null || display.isDisposed()) return;
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                if (tip != null) {
                    tip.dispose();
                    tip = new ToolTip(shell, SWT.BALLOON);
                    tip.setVisible(false);
                    tip.setMessage(message);
                    if (item != null) {
                        item.setToolTip(tip);
                    }
                    tip.setAutoHide(false);
                    tip.setVisible(true);
                }
            }
        }); ;
    }

    @Override
    public void setMessageBox(final String message, final String title, final int style) {
        // Skipped once the display is disposed, since syncExec would fail then.
        if (display == null || display.isDisposed()) return;
        // syncExec blocks the calling thread until the user closes the box; the temporary parent
        // shell is disposed afterwards.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                final Shell parent = new Shell(display);
                final MessageBox mb = new MessageBox(parent, style);
                mb.setMessage(message);
                mb.setText(title);
                mb.getParent().setFocus();
                mb.open();
                parent.dispose();
            }
        });
    }

    public void setMessageBoxError(String message) {
        // The error and info variants differ only in icon and title; both are application-modal
        // with a single OK button.
        setMessageBox(message, "Erreur", SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
    }

    @Override
    public void setMessageBoxInfo(String message) {
        setMessageBox(message, "Info", SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
    }

    @SuppressWarnings("synthetic-access")
    public void displayNotification(final NotificationQueue.NotificationMess mess) {
        if (IServiceConstante.TYPE_MESSAGE.INFOBULLE.equals(mess.getType())) {
            showBallonTooltips(mess.getMessage());
        }
    }

    /**
     * Backs the log window with the service's log rather than the local one. updateCouples clears
     * the list and reloads it from sendCmdShowLog, and if that command fails the error is printed
     * and the list stays empty.
     */
    class LogListenerClient extends LogListenerUI {
        public LogListenerClient(INotificationMessage test) {
            super(test);
        }

        public void updateCouples() {
            try {
                clear();
                receveSegment(clientHandler.sendCmdShowLog());
            } catch (ExceptionMelmevan e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the timer thread from remove: it sets stopped and wakes the display so remove's loop
     * can exit.
     */
    public class RemoveTask extends TimerTask {
        @Override
        public void run() {
            stopped = true;
            if (display != null) {
                display.wake();
            }
        }
    }

    /**
     * Sends the event's command to the service and prints any failure, showing an error box only
     * when showErr is set. It then always calls responseEvent with a null result list.
     */
    private class SignalEvent implements Runnable {
        LECTEUR_EVENT event;
        final boolean showErr;
        public SignalEvent(LECTEUR_EVENT event, boolean showErr) {
            this.event = event;
            this.showErr = showErr;
        }
        @Override
        public void run() {
            ArrayList<ByteArray> lstRet = null;
            try {
                clientHandler.sendCmd(event);
            } catch (ExceptionMelmevan e) {
                e.printStackTrace();
                if (showErr) setMessageBoxError(e.getMessage());
            }
            responseEvent(event, lstRet);
        }
    }

    /**
     * Carries the check box state to the service as a notification on/off command.
     */
    private class SignalNotify implements Runnable {
        boolean notify;
        public SignalNotify(boolean notify) {
            this.notify = notify;
        }
        @Override
        public void run() {
            clientHandler.sendCmdNotify(notify);
        }
    }
}
