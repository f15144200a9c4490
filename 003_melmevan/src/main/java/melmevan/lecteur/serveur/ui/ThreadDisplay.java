/*
 * Runs the SWT side of the card-reader server: a system tray icon whose popup menu starts and
 * stops the server, drives the Galss service and opens the log, configuration and about dialogs,
 * plus the modal prompts the server asks for. init() must run first to create the Display and
 * Shell, initSystray() then builds the tray item and menu, and run() pumps events until the shell
 * is disposed or signalStop clears flag, then disposes everything. Menu items report through
 * SelectionCallBack to callback(int), which dispatches on the integer ids, and updateMenu keeps
 * the start/stop items and tray icon in step with the server's running state. Tooltips, message
 * boxes, reader prompts and restart requests go through display.syncExec so they run on the UI
 * thread while the caller waits.
 */
package melmevan.lecteur.serveur.ui;

import melmevan.core.Console;
import melmevan.core.launch.ILaunchMessage;
import melmevan.document.CallBack;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.config.GalssManager;
import melmevan.lecteur.config.ModSSVINI;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.lecteur.ui.constante.ILecteurUIConstante;
import melmevan.lecteur.ui.core.ILaunchDisplay;
import melmevan.lecteur.ui.core.ILecteurServer;
import melmevan.structure.GalssINI;
import melmevan.table.util.FormatLigne;
import melmevan.ui.dialog.AboutDialog;
import melmevan.ui.dialog.DialogUtil;
import melmevan.ui.dialog.LecteurDialog;
import melmevan.ui.dialog.SelectionListDialog;
import melmevan.ui.dialog.ShowLog;
import melmevan.ui.listener.SelectionCallBack;
import melmevan.ui.log.LogListenerUI;
import melmevan.util.GroupData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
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

public class ThreadDisplay implements CallBack, ILaunchDisplay,
		ILecteurUIConstante {

	public static final String ARRET_DU_PROGRAMME = "Arret du Programme";
	public static final String SELECTION_LECTEUR = ": Sélection Lecteur";
	public static final String SAISIE_DU_CODE_PIN = ": Saisie du code pin";
	public static final String SELECTION_LECTEUR_ET_SAISIE_DU_CODE_PORTEUR = ": Sélection Lecteur et Saisie du code Porteur";
	public static final String MODULE_DE_LECTURE_DE_CARTE_MELMEVAN = "Module de Lecture de Carte MELMEVAN";

	/**
	 * Menu action ids handed to SelectionCallBack and matched in callback; each must stay distinct
	 * or two items would trigger the same action.
	 */
	private static final int SELECTION = 0;
	private static final int QUITTER = 1;
	private static final int STARTSERVER = 2;
	private static final int STOPSERVER = 3;
	private static final int RESTART = 4;
	private static final int CONFIG = 5;
	private static final int GALSSSTART = 6;
	private static final int GALSSSTOP = 7;
	private static final int GALSSRELOAD = 8;
	private static final int GALSSCONFIG = 9;
	private static final int APROPOS = 10;

	private Display display;

	private Shell shell;

	private Tray tray;

	private TrayItem item;

	private ToolTip tip;

	private ILecteurServer core;

	/**
	 * Set at the top of initSystray, before the tray is checked, so haveUI reports true once
	 * initSystray was called whether or not a tray exists.
	 */
	private boolean systray = false;

	/**
	 * Kept so updateMenu can toggle their enabled state; null until createMenuServer has run.
	 */
	private MenuItem start = null;

	private MenuItem stop = null;

	public ThreadDisplay(ILecteurServer server) {
		this.core = server;
	}

	public final boolean haveUI() {
		return systray;
	}

	/**
	 * Volatile so a write from signalStop on another thread is seen by the event loop in run.
	 */
	volatile boolean flag = true;

	private LogListenerUI LogListenerUI;

	private Image imageon = null;
	private Image imageoff = null;

	/**
	 * Must run before initSystray, run and registerLog, which all use the display, shell or log
	 * listener created here.
	 */
	public void init() {
		display = new Display();
		shell = new Shell(display);

		LogListenerUI = new LogListenerUI(this);

	}

	public void initSystray() {
		this.systray = true;
		tray = display.getSystemTray();
		// With no system tray, item, tip and the menu are never created, so later code that
		// touches them checks for null first.
		if (tray == null) {
			Console.printConsoleTool("System Tray n'est pas applicable");
			LogManager.getInstance().message(
					"System Tray n'est pas applicable");
			return;
		}

		item = new TrayItem(tray, SWT.PUSH);

		imageon = loadImage("icons/VON.ICO", true);
		imageoff = loadImage("icons/VOFF.ICO", false);

		item.setImage(imageoff);
		item.setToolTipText(MODULE_DE_LECTURE_DE_CARTE_MELMEVAN);

		tip = new ToolTip(shell, SWT.BALLOON);

		final Menu menu = new Menu(shell, SWT.POP_UP);

		// Cleared so only the items built by the createMenuServer call below are tracked.
		start = null;
		stop = null;

		// The call order fixes the popup order: Galss submenu, Serveur submenu, then logs, about
		// and quit.
		createMenuGalss(menu);
		createMenuServer(menu);
		createMenuBase(menu);

		// A right-click (MenuDetect) on the tray icon shows the popup built above.
		item.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});
		updateMenu();
	}

	/**
	 * Tries the path as a file relative to the working directory, then as a classpath resource
	 * with a leading slash, and only if both throw builds a synthetic 16x16 icon; a missing
	 * resource yields a null stream, which makes the Image constructor throw and reach the
	 * fallback.
	 */
	private Image loadImage(String path, boolean onIcon) {
		Image image;
		try {
			image = new Image(display, path);

		} catch (Exception exception) {
			try {
				InputStream in = ThreadDisplay.class.getResourceAsStream("/" + path);
				try {
					image = new Image(display, in);
				} finally {
					if (in != null)
						in.close();
				}
			} catch (Exception ex) {
				// Icon not found: build a plain 16x16 square instead
				ImageData idata;
				// 24-bit direct palette with red, green and blue masks 0xFF0000, 0xFF00 and 0xFF,
				// so pixel 0x00ff00 is pure green and 0xff0000 pure red.
				idata = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));

				for (int x = 0; x < 16; x++) {
					for (int y = 0; y < 16; y++) {
						idata.setPixel(x, y, onIcon ? 0x00ff00 : 0xff0000);
					}
				}
				image = new Image(display, idata);
				// On and off fallback icons get different pixel colours so the two server states
				// stay distinguishable.
				if (onIcon)
					image.setBackground(DialogUtil.getColor(DialogUtil.VERT));
				else {
					image.setBackground(DialogUtil.getColor(DialogUtil.ROUGE));
				}
			}
		}
		return image;
	}

	private void createMenuBase(final Menu menu) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Affichage des Logs...");
		item.addSelectionListener(new SelectionCallBack(this, SELECTION));

		item = new MenuItem(menu, SWT.PUSH);
		item.setText("A propos...");
		item.addSelectionListener(new SelectionCallBack(this, APROPOS));

		item = new MenuItem(menu, SWT.PUSH);
		item.setText("Quitter");
		item.addSelectionListener(new SelectionCallBack(this, QUITTER));

		// Quitter becomes the menu's default item.
		menu.setDefaultItem(item);
	}

	/**
	 * Any Throwable from an action is printed to stderr and kept inside this method, so it does
	 * not propagate out of the event dispatch that invoked the listener; ids with no case do
	 * nothing.
	 */
	@Override
	public void callback(int id) {
		try {
			switch (id) {
			case SELECTION:
				// Each dialog gets a fresh top-level Shell as parent and reuses the "on" icon as
				// its window image.
				ShowLog sc = new ShowLog(new Shell(), SWT.NONE);
				sc.setLogListenerUi(LogListenerUI);
				sc.setImage(imageon);
				sc.open();
				break;
			case QUITTER:
				LogManager.getInstance().message(
						ThreadDisplay.ARRET_DU_PROGRAMME);
				// Only ends the event loop; widget and display disposal happens in run after the
				// loop exits.
				this.signalStop();
				break;
			case STARTSERVER:
				core.startServer();
				// Refresh right after the state change so the enabled items and tray icon match
				// the server; RESTART does not refresh.
				updateMenu();
				break;
			case STOPSERVER:
				core.stopServer();
				updateMenu();
				break;
			case RESTART:
				core.reStart();
				break;
			case CONFIG:
				@SuppressWarnings("unchecked")
				ShowConfig<ModSSVINI> sc2 = new ShowConfig(new Shell(),
						SWT.NONE);
				sc2.setIni(core.getIni());
				sc2.setImage(imageon);
				sc2.open();
				break;

			case GALSSSTART:
				GalssManager.getInstance().startGalss();
				break;
			case GALSSSTOP:
				GalssManager.getInstance().stopGalss();
				break;
			case GALSSRELOAD:
				GalssManager.getInstance().reloadGalss();
				break;
			case GALSSCONFIG:
				@SuppressWarnings("unchecked")
				ShowConfig<GalssINI> sc3 = new ShowConfig(new Shell(),
						SWT.NONE);
				sc3.setIni(GalssManager.getInstance().getGini());
				sc3.setImage(imageon);
				sc3.open();
				break;
			case APROPOS:
				AboutDialog apropos = new AboutDialog(new Shell(),
						"MelmeVan (Module lecteur)");
				apropos.setImage(imageon);
				apropos.open();
				break;
			}
		} catch (Throwable e) {
			System.err.println(e);
		}
	}

	private void createMenuServer(final Menu menu) {

		final MenuItem serverItem = new MenuItem(menu, SWT.CASCADE);

		final Menu serverMenu = new Menu(serverItem);
		serverItem.setMenu(serverMenu);

		serverItem.setText("Serveur");

		MenuItem item = new MenuItem(serverMenu, SWT.PUSH);
		start = item;

		item.setText("Démarrer le Serveur");
		item.addSelectionListener(new SelectionCallBack(this, STARTSERVER));

		item = new MenuItem(serverMenu, SWT.PUSH);
		stop = item;

		item.setText("Arrêter le Serveur");
		item.addSelectionListener(new SelectionCallBack(this, STOPSERVER));

		item = new MenuItem(serverMenu, SWT.PUSH);
		item.setText("Recharger la configuration");
		item.addSelectionListener(new SelectionCallBack(this, RESTART));

		item = new MenuItem(serverMenu, SWT.PUSH);
		item.setText("Affichage de la Configuration...");
		item.addSelectionListener(new SelectionCallBack(this, CONFIG));

	}

	private void createMenuGalss(final Menu menu) {

		final MenuItem serverItem = new MenuItem(menu, SWT.CASCADE);

		final Menu serverMenu = new Menu(serverItem);
		serverItem.setMenu(serverMenu);

		serverItem.setText("Service Galss");

		MenuItem item = new MenuItem(serverMenu, SWT.PUSH);
		item.setText("Démarrer");
		item.addSelectionListener(new SelectionCallBack(this, GALSSSTART));

		item = new MenuItem(serverMenu, SWT.PUSH);
		item.setText("Arrêter");
		item.addSelectionListener(new SelectionCallBack(this, GALSSSTOP));

		item = new MenuItem(serverMenu, SWT.PUSH);
		item.setText("Recharger Galss.ini");
		item.addSelectionListener(new SelectionCallBack(this, GALSSRELOAD));

		item = new MenuItem(serverMenu, SWT.PUSH);
		item.setText("Affichage de la Configuration Galss...");
		item.addSelectionListener(new SelectionCallBack(this, GALSSCONFIG));

	}

	/**
	 * Example: when the server reports running, "Démarrer" is disabled, "Arrêter" enabled and the
	 * icon set to imageon; otherwise the reverse. Does nothing while there is no core or server,
	 * and each widget is null-checked because the tray may be missing.
	 */
	public void updateMenu() {
		if (core == null || core.getServer() == null) {
			return;
		}
		if (core.getServer().running()) {
			if (start != null)
				start.setEnabled(false);
			if (stop != null)
				stop.setEnabled(true);
			if (item != null)
				item.setImage(imageon);
		} else {
			if (start != null)
				start.setEnabled(true);
			if (stop != null)
				stop.setEnabled(false);
			if (item != null)
				item.setImage(imageoff);
		}
	}

	/**
	 * Must run on the thread that created the Display; the loop sleeps when no event is pending
	 * and signalStop wakes it so the flag is re-read.
	 */
	public void run() {
		updateMenu();
		while (!shell.isDisposed() && flag) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		try {
			
			if (item != null)
				item.dispose();

			if (tray != null)
				tray.dispose();

			if (imageon != null)
				imageon.dispose();
			if (imageoff != null)
				imageoff.dispose();

			if (shell != null)
				shell.dispose();

			// Display goes last because the tray item, tray, images and shell all belong to it.
			if (display != null)
				display.dispose();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void showBallonTooltips(final String message) {
		if (display == null || display.isDisposed())
			return;
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				if (tip != null) {
					tip.dispose();
					tip = new ToolTip(shell, SWT.BALLOON);
					tip.setVisible(false);
					tip.setMessage(message);
					item.setToolTip(tip);
					tip.setAutoHide(false);
					tip.setVisible(true);
				}
			}
		});

	}

	@Override
	public void setMessageBox(final String message, final String title,
			final int style) {
		if (display == null || display.isDisposed())
			return;
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// A temporary parent shell is created per message and disposed in finally even if
				// open throws; open blocks until the box closes, and syncExec makes the caller
				// wait for that too.
				Shell parent = new Shell(display);
				try {
					MessageBox mb = new MessageBox(parent, style);
					mb.setMessage(message);
					mb.setText(title);
					mb.open();
				} finally {
					parent.dispose();
				}

			}
		});
	}

	public void setMessageBoxError(String message) {
		setMessageBox(message, "Erreur", SWT.APPLICATION_MODAL | SWT.ICON_ERROR | SWT.OK);
	}

	@Override
	public void setMessageBoxInfo(String message) {
		setMessageBox(message, "Info", SWT.APPLICATION_MODAL | SWT.ICON_INFORMATION | SWT.OK);
	}

	public LogListenerUI getLogListenerUI() {
		return LogListenerUI;
	}

	/**
	 * Requires init first, since the listener is created there; the same listener is passed to
	 * LogManager.systemListener and added to the LogManager instance.
	 */
	public void registerLog() {
		LogListenerUI log = getLogListenerUI();
		LogManager.systemListener(log);
		LogManager.getInstance().addListener(log);
	}

	@Override
	public ParamLecteur getLecteur(final ParamLecteur paramPS,
			final String text, final boolean codeRequired) {

		// Runs the prompt on the UI thread and waits; any exception is swallowed, and the same
		// paramPS object is returned, updated in place.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					internalGetLecteur(paramPS, text, codeRequired);
				} catch (Exception ex) {
				}
			}
		});
		return paramPS;
	}

	/**
	 * A PIN is asked when the stored code is empty and codeRequired is true; a reader is asked
	 * when the reader number is 0. When neither is asked the reader number is negated, e.g. 3
	 * becomes -3, and the dialog is skipped.
	 */
	public ParamLecteur internalGetLecteur(ParamLecteur paramPS, String text,
			boolean codeRequired) {
		try {
			boolean askcodepin = paramPS.getCodepin().length() == 0
					&& codeRequired;
			boolean asklecteur = (paramPS.getLecteur()) == 0;
			if (!askcodepin && !asklecteur) {
				if (!asklecteur)
					paramPS.setLecteur(-paramPS.getLecteur());
				return paramPS;
			}

			// The channel count from the Galss configuration is passed to LecteurDialog.
			int nblecteur = GalssManager.getInstance().getGalSSini().nbcanaux;
			Shell parent = new Shell(display, SWT.PRIMARY_MODAL);
			LecteurDialog ld = new LecteurDialog(parent, nblecteur, SWT.NONE);

			ld.setInputs(asklecteur, askcodepin);
			// At least one of the two flags is true here, so exactly one title suffix is applied.
			if (askcodepin && asklecteur)
				ld.setText(text+SELECTION_LECTEUR_ET_SAISIE_DU_CODE_PORTEUR);
			if (askcodepin && !asklecteur)
				ld.setText(text+SAISIE_DU_CODE_PIN);
			if (!askcodepin && asklecteur)
				ld.setText(text+SELECTION_LECTEUR);
			
			ld.setButtonPasDeLecture(false);
			ld.open();
			// Values are stored only when the dialog result is 1; any other result leaves paramPS
			// as received. A reader that was already set is negated the same way as in the
			// no-dialog path.
			if (ld.getResult() == 1) {
				if (askcodepin)
					paramPS.setCodepin(ld.getCode());
				if (asklecteur)
					paramPS.setLecteur(ld.getLecteur());
				if (!asklecteur)
					paramPS.setLecteur(-paramPS.getLecteur());
			}
			parent.dispose();
		} catch (Exception e) {
		}
		return paramPS;
	}

	@Override
	public int select(String name, ArrayList<GroupData> groups,
			FormatLigne[] lineFormats) {
		// Same as the full overload with no header row or header format.
		return this.select(name, groups, null, null, lineFormats);
	}

	@Override
	public int select(String name, List<GroupData> groups,
			GroupData header, FormatLigne headerFormat, FormatLigne[] lineFormats) {
		return SelectionListDialog.select(name, groups, header, headerFormat,
				lineFormats, null);
	}

	@Override
	public void signalStop() {
		// Clearing the flag alone would not end a loop blocked in display.sleep; wake makes it
		// return and re-check the condition.
		flag = false;
		if (display != null) {
			display.wake();
		}
	}

	@Override
	public void signalRestart(final ILaunchMessage.EXIT_LEVEL level) {
		// restartFile runs on the UI thread and completes before the loop is told to stop; with no
		// display only the stop happens.
		if (display != null) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					core.restartFile(level);
				}
			});
		}
		this.signalStop();
	}

}
