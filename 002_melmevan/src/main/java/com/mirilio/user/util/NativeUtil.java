package com.mirilio.user.util;

import java.util.function.Predicate;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Ce que le bureau offre à ce processus, demandé à SWT.
 */
public class NativeUtil {

	private NativeUtil() {
	}

	/** @return vrai si le bureau a une zone de notification */
	public static boolean hasSystemTray() {
		return probe(d -> d.getSystemTray() != null);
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
