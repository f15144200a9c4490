/*
 * Runs a per-user tray client. main points logging at a per-user folder and polls once a second
 * until NativeUtil reports both a system tray and a desktop window. It then calls remove(),
 * init(), initSystray() and run() in that order. remove() opens a short-lived Display that clears
 * leftover tray items and shows the off icon, and disposes it before init() builds the lasting
 * shell and tray item. The stopped flag is shared by both event loops: RemoveTask and the Quit
 * menu item set it and wake the display so the loop sees it.
 */
package melmevan.lecteur.ui.client;

import melmevan.core.Console;
import melmevan.core.launch.user.UserUtil;
import melmevan.filemanager.log.LogManager;
import melmevan.lecteur.ui.constante.ILecteurUIConstante;
import melmevan.time.TimeManager;
import melmevan.ui.ressource.LoadImage;

import com.mirilio.desktop.user.DesktopManager;
import com.mirilio.user.util.NativeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class SWTClientDisplay implements ILecteurUIConstante {
	Display display;
	Shell shell;
	private Image imageon;
	TrayItem item;

	public static void main(String[] args) {
		DesktopManager desktopManager = DesktopManager.getInstance();
		String user = desktopManager.getCurrentUser();
		LogManager.setLogFolder("log/users/" + user);

		UserUtil.lockUser(user, "lecteur_desktop");
		SWTClientDisplay swtClient = new SWTClientDisplay();
		// Wait until both a system tray and a desktop window are available
		for (boolean hasDesktop = false; !hasDesktop;) {
			try {
				String s = TimeManager.FORMAT_DATE_HMS.currentTimeStamp();
				boolean tray = NativeUtil.hasSystemTray();
				boolean window = NativeUtil.hasDesktopWindow();
				hasDesktop = tray && window;
				java.io.PrintWriter print;
				// Each probe writes a new file in the working directory, named from the current
				// timestamp, holding the two probe results.
				print = new java.io.PrintWriter(new java.io.File(s + ".txt"));
				print.println("tray=" + tray);
				print.println("window=" + window);
				print.close();
				// If anything above throws, this pause is skipped and the next probe follows at
				// once, because every Throwable is caught and the loop goes on.
				Thread.sleep(1000);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		swtClient.remove();
		swtClient.init();
		swtClient.initSystray();
		swtClient.run();
	}

	private void run() {
		// The reset is needed because remove() leaves stopped true after its timer fires. Without
		// it this loop would exit at once.
		stopped = false;
		while (!shell.isDisposed() && !stopped) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (imageon != null)
			imageon.dispose();
		if (item != null) {
			Tray tray = item.getParent();
			tray.dispose();
			item.dispose();
		}
		display.dispose();
	}

	private void initSystray() {
		final Menu menu = new Menu(shell, SWT.POP_UP);
		// QUIT is the only entry. Its label comes from LECTEUR_EVENT.getLibelle().
		createMenuItem(menu, LECTEUR_EVENT.QUIT);

		// item is null when init() found no tray or found hideicon.txt. In that case the menu is
		// built but nothing ever shows it.
		if (item != null)
			item.addListener(SWT.MenuDetect, new Listener() {

				public void handleEvent(Event event) {
					menu.setVisible(true);
				}
			});
		if (item != null)
			item.setImage(imageon);
	}

	/**
	 * Only the label depends on callback. Every item made here sets stopped and wakes the display,
	 * whichever event is passed.
	 */
	private MenuItem createMenuItem(final Menu menu, LECTEUR_EVENT callback) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(callback.getLibelle());
		menuItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				stopped = true;
				if (display != null)
					display.wake();
			}
		});
		return menuItem;
	}

	/**
	 * Runs on the Timer thread, not the UI thread, so it only sets the flag and calls wake() to
	 * break display.sleep().
	 */
	public class RemoveTask extends TimerTask {

		@Override
		public void run() {
			stopped = true;
			if (display != null)
				display.wake();
		}
	}

	boolean stopped = false;

	// Clears leftover tray icons, shows the "off" icon for a few seconds, then releases the display
	private void remove() {
		// This uses its own Display and disposes it at the end, so init() later gets a fresh one
		// from Display.getDefault().
		display = new Display();
		Shell removeShell = new Shell(display);
		Tray tray = display.getSystemTray();
		for (TrayItem oldItem : tray.getItems())
			if (!oldItem.isDisposed())
				oldItem.dispose();
		Image image = loadImage("icons/VOFF.ICO", true);
		TrayItem trayItem = new TrayItem(tray, SWT.NONE);
		trayItem.setImage(image);

		Timer timer = new java.util.Timer("remove", false);
		RemoveTask task = new RemoveTask();
		// The loop below ends once this fires after 5000 ms, unless removeShell is disposed first.
		timer.schedule(task, 5000);

		while (!removeShell.isDisposed() && !stopped) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (image != null)
			image.dispose();
		trayItem.dispose();
		tray.dispose();
		display.dispose();
		// The task and the non-daemon timer are cancelled here, after the display is gone.
		task.cancel();
		timer.cancel();
	}

	private void init() {
		display = Display.getDefault();
		Display.getAppName();
		shell = new Shell(display);
		Tray tray = display.getSystemTray();
		if (tray == null) {
			Console.printConsoleTool(SYSTEM_TRAY_N_EST_PAS_APPLICABLE);
			LogManager.getInstance().message(SYSTEM_TRAY_N_EST_PAS_APPLICABLE);
		} else if (!new File("hideicon.txt").exists()) {
			item = new TrayItem(tray, SWT.NONE);
			imageon = loadImage("icons/VON.ICO", true);
		}
	}

	private Image loadImage(String path, boolean transparent) {
		return LoadImage.loadImageIcon(display, LecteurClientDisplay.class,
				path, transparent);
	}
}
