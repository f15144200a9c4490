package com.mirilio.user.util;

import java.awt.SystemTray;
import java.util.function.Predicate;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Ce que le bureau offre à ce processus, demandé à SWT (à AWT pour la zone de notification).
 */
public class NativeUtil {

	private NativeUtil() {
	}

	/**
	 * @return vrai si un hôte de la zone de notification tourne sur le bureau (SWT sous GTK en rend
	 *         toujours une, AWT suit le propriétaire de la sélection X _NET_SYSTEM_TRAY_S&lt;écran&gt;)
	 */
	public static boolean hasSystemTray() {
		return SystemTray.isSupported();
	}

	/** @return vrai si un écran du bureau est ouvert à ce processus */
	public static boolean hasDesktopWindow() {
		return probe(d -> {
			Rectangle r = d.getPrimaryMonitor() == null ? null : d.getPrimaryMonitor().getBounds();
			return r != null && r.width > 0 && r.height > 0;
		});
	}

	/**
	 * Le Display de ce thread, à défaut un Display ouvert pour la question puis fermé.
	 */
	private static boolean probe(Predicate<Display> test) {
		Display current = Display.getCurrent();
		Display d = null;
		try {
			d = current != null ? current : new Display();
			return test.test(d);
		} catch (SWTError | SWTException e) {
			return false;
		} finally {
			if (current == null && d != null)
				d.dispose();
		}
	}
}
