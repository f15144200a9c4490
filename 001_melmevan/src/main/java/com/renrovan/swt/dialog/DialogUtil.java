/*
 * Static helpers for the SWT dialogs: an RGB-keyed colour cache with named colour constants,
 * system icon lookup, the DialogMessage display routines, shell centring, and conversion between
 * DateTime widgets and Date. Each showMessage and showMessageBox variant with a message and type
 * opens a blocking DialogMessage. Variants without a shell argument create a temporary shell and
 * dispose it in a finally block. The ...UI variants wrap this in Display.syncExec, so the work
 * runs on the UI thread and the caller waits until the dialog has closed.
 */
package com.renrovan.swt.dialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DialogUtil {
	/**
	 * Each distinct RGB creates one Color the first time it is requested; later calls get the same
	 * cached instance back.
	 */
	static HashMap<RGB,Color> colormap = new HashMap<RGB,Color>();
	public static Color getColor(int r,int g,int b) {
		return getColor(new RGB(r,g,b));
	}
	public static Color getColor(RGB rgb) {
		Color color = colormap.get(rgb);
		if(color != null) return color;
		// The Color is created on the display of the calling thread and is then shared through the
		// cache with every later caller.
		Display display = Display.getCurrent();
		color = new Color(display, rgb);
		colormap.put(rgb, color);
		return color;

	}
	public final static RGB BLANC = new RGB(255, 255, 255);
	public final static RGB NOIR = new RGB(0, 0, 0);
	public final static RGB ROUGE = new RGB(255, 0, 0);
	public final static RGB BLEU = new RGB(0, 0, 255);
	public final static RGB VERT = new RGB(0, 255, 0);
	public final static RGB RGB32_0_255 = new RGB(32, 0, 255);
	public final static RGB	VERT2 = new RGB(0, 128, 0);
	public final static RGB ORANGE = new RGB(204, 132, 0);
	public final static RGB ORANGE2 = new RGB(255, 165, 0);
	public final static RGB ORANGE3 = new RGB(152, 99, 0);
	public final static RGB TOOLTIPS = new RGB(244, 236, 169);

	public static Image getSWTImage(final int imageID) {
		final Display display = Display.getDefault();
		// The one-element array lets the anonymous Runnable pass the image back. syncExec blocks
		// until run finishes, so image[0] is set before it is returned.
		final Image[] image = new Image[1];
		
		    display.syncExec(new Runnable() {
		    	public void run() {    		
		    		image[0] = display.getSystemImage(imageID);
		    }
		  });
		 
		return image[0];
	}

	/**
	 * Returns the parent when it is usable; a null or disposed parent gets a new top-level shell
	 * instead.
	 */
	public static Shell shell(Shell parent) {
		if (parent == null)
			return new Shell();
		if (parent.isDisposed())
			return new Shell();
		return parent;
	}
	
	/**
	 * Shows message as an INFORMATION dialog on a temporary shell and returns whatever open(true)
	 * returns.
	 */
	public static int showMessageBox(String message, String titre) {
		return showMessage(message,DialogMessage.MessageType.INFORMATION);
	}
	public static void showMessageUI(final String message,final DialogMessage.MessageType type) {
		Display.getDefault().syncExec(new Runnable() {
				public void run() {
					DialogUtil.showMessage(message,type);
				}
		});
		
	}
	public static int showMessage(final String message,final DialogMessage.MessageType type) {
		Shell shell = new Shell();
		try {
			return showMessageBox(shell,message, null,type);
		} finally {
			shell.dispose();
		}
	}
	public static int showMessage(final String message, final String subMessage, final DialogMessage.MessageType type) {
		Shell shell = new Shell();
		try {
			return showMessageBox(shell,message, subMessage,type);
		} finally {
			shell.dispose();
		}
	}
	public static void showMessageBoxUI(final String message,final String submessage, final DialogMessage.MessageType type) {
		Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell shell = new Shell();
					try {
						showMessageBox(shell,message,submessage,type);
					} finally {
						shell.dispose();
					}
				}
		});
		
	}
	/**
	 * create substitutes the display's active shell when shell is null, and that can itself be
	 * null when no shell is active.
	 */
	public static int showMessageBox(Shell shell,String message, String submessage, DialogMessage.MessageType type) {
		DialogMessage dm = new DialogMessage(create(shell),type,message,submessage);
		return dm.open(true);
	}
	public static int showMessageBoxCenter(Shell shell,String message, String submessage, DialogMessage.MessageType type) {
		DialogMessage dm = new DialogMessage(create(shell),type,message, submessage);
		dm.setCenterParent(true);
		return dm.open(true);
	}
	private static Shell create(Shell shell) {
		if(shell == null) return Display.getDefault().getActiveShell();
		return shell;
	}
	/**
	 * Example: a 400x300 shell on a 1920x1080 display is placed at ((1920-400)/2, (1080-300)/2),
	 * which is (760, 390).
	 */
	public static void centerInDisplay(Shell shell) {
		Rectangle splashRect = shell.getBounds();
		Rectangle displayRect = Display.getDefault().getBounds();
		int x = (displayRect.width - splashRect.width) / 2;
		int y = (displayRect.height - splashRect.height) / 2;
		shell.setLocation(x, y);
	 }
	
		/**
		 * DateTime months are zero-based like Calendar months, so getMonth passes straight into
		 * GregorianCalendar, giving midnight in the default time zone. A disposed widget yields
		 * null.
		 */
		public static Date getDate(DateTime dt) {
			GregorianCalendar gc = null;
			if(dt.isDisposed()) return null;
			gc = new GregorianCalendar(dt.getYear(), dt.getMonth(),dt.getDay());
			return gc.getTime();
		}
		/**
		 * Does nothing for a disposed widget. Otherwise it copies the year, then the zero-based
		 * month, then the day of month from d into the widget.
		 */
		public static void setDate(DateTime dt, Date d) {
			GregorianCalendar gc = null;
			if(dt.isDisposed()) return;
			gc = new GregorianCalendar();
			gc.setTime(d);
			dt.setYear(gc.get(Calendar.YEAR));
			dt.setMonth(gc.get(Calendar.MONTH));
			dt.setDay(gc.get(Calendar.DAY_OF_MONTH));
		}
	
}
