/*
 * Static helpers for SWT dialogs: a per-RGB Color cache, shell centering, DialogMessage message
 * boxes, FormLayout attachment builders, DateTime conversions and exception display. The message
 * helpers that take no Shell create a throwaway top-level Shell, open a DialogMessage on it and
 * dispose the Shell in a finally block, so it is released even when open throws. The ...UI
 * variants wrap the same work in Display.syncExec, so they can be called from any thread and block
 * until the dialog closes. The layout helpers stretch controls between the parent's left and right
 * edges and stack them under a given control. showException reports any throwable through
 * showMessageBoxUI.
 */
package melmevan.ui.dialog;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ListExceptionCodes;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.time.TimeManager;
import melmevan.ui.dialog.DialogMessage.MessageType;
import melmevan.widget.label.IWidget;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DialogUtil {
	
	/**
	 * Cache shared by every getColor call and keyed by RGB value (RGB compares by its components),
	 * so repeated requests for the same components return the same Color instance.
	 */
	static HashMap<RGB,Color> colormap=new HashMap<>();
	public static final RGB BLANC = new RGB(255, 255, 255);
	public static final RGB NOIR = new RGB(0, 0, 0);
	public static final RGB ROUGE = new RGB(255, 0, 0);
	public static final RGB BLEU = new RGB(0, 0, 255);
	public static final RGB VERT = new RGB(0, 255, 0);
	public static final RGB RGB32_0_255 = new RGB(32, 0, 255);
	public static final RGB VERT2 =new RGB(0, 128, 0);
	public static final RGB ORANGE = new RGB(204, 132, 0);
	public static final RGB ORANGE2 = new RGB(255,165,0);
	public static final RGB ORANGE3 = new RGB(152,99,0);
	public static final RGB TOOLTIPS = new RGB(244, 236, 169);
	
	public static Color getColor(int r,int g,int b){
		return getColor(new RGB(r,g,b));
	}
	
	/**
	 * On a cache miss the Color is created on Display.getCurrent(), which is only non-null on the
	 * UI thread, so the first request for a given RGB is expected to run there.
	 */
	public static Color getColor(RGB rgb){
		Color color = colormap.get(rgb);
		if (color != null) { return color; }

		Display display = Display.getCurrent();
		color = new Color(display, rgb);
		colormap.put(rgb, color);
		
		return color;
	}

	

	public static void centerInDisplay(Shell shell) {
		// Get splash shell rectangle
		
		
		Rectangle splashRect = shell.getBounds();
		Rectangle displayRect = Display.getDefault().getBounds();
		
		// Integer halves of the free space: a 400-wide shell on a 1920-wide display gets x =
		// (1920-400)/2 = 760. A shell larger than the display gets a negative coordinate.
		int x = (displayRect.width - splashRect.width) / 2;
		int y = (displayRect.height - splashRect.height) / 2;

		shell.setLocation(x, y);
	}
	
	

	/**
	 * Opens an INFORMATION dialog with the given title on a new, never-opened Shell and returns
	 * what DialogMessage.open() returns.
	 */
	public static int showMessageBox(String message,String titre){
		Shell parent = new Shell();
		try {
			DialogMessage dm = new DialogMessage(parent, MessageType.INFORMATION, message);
			dm.setTitre(titre);
			return dm.open();
		} finally {
			parent.dispose();
		}
	} 
	
	/**
	 * syncExec runs showMessage on the UI thread and blocks the caller until the dialog closes.
	 * The dialog's return code is discarded.
	 */
	public static void showMessageUI(final String message,final MessageType type){
		Display.getDefault().syncExec(new Runnable(){

			@Override
			public void run() {
				showMessage(message, type);
				
			}
			
		});
		
	}


	

	
	/**
	 * Passes a null submessage. The new Shell is non-null, so create keeps it as the dialog
	 * parent.
	 */
	public static int showMessage(String message,MessageType type){
		Shell parent = new Shell();
		try {
			return showMessageBox(parent,message, null,type);
		} finally {
			parent.dispose();
		}
	}
	
	/**
	 * Same flow as showMessage, but through showMessageBoxW, which sets SWT.WRAP on the message
	 * text.
	 */
	public static int showMessageW(String message,MessageType type){
		Shell parent = new Shell();
		try {
			return showMessageBoxW(parent,message, type);
		} finally {
			parent.dispose();
		}
	}
	
	public static int showMessage(String message,String subMessage,MessageType type){
		Shell parent = new Shell();
		try {
			return showMessageBox(parent,message, subMessage,type);
		} finally {
			parent.dispose();
		}
	}

	/**
	 * Does inside syncExec what showMessage(message, subMessage, type) does. This lets
	 * showException display errors raised on worker threads.
	 */
	public static void showMessageBoxUI(final String message,final String submessage,final MessageType type){
		Display.getDefault().syncExec(new Runnable(){

			@Override
			public void run() {
				Shell parent = new Shell();
				try {
					showMessageBox(parent,message,submessage,type);
				} finally {
					parent.dispose();
				}
				
			}
			
		});
		
	}
	
	/**
	 * A null shell is replaced by the display's active shell through create, and that shell can
	 * itself be null when no shell of the application has focus.
	 */
	public static int showMessageBox(Shell shell,String message, String submessage,MessageType type){
		DialogMessage dm = new DialogMessage(create(shell), type,message,submessage);
		return dm.open();
	}


	public static int showMessageBoxW(Shell shell,String message,  MessageType type){
		DialogMessage dm = new DialogMessage(create(shell), type,message,null);
		dm.setTextStyle(SWT.WRAP);
		return dm.open();
	}

	


	private static Shell create(Shell shell) {
		if(shell==null){
			return Display.getDefault().getActiveShell();
		}
		return shell;
	}

	/**
	 * Attaches left and right offset pixels inside the parent and the top offset pixels below the
	 * parent's top. The bottom is left free, so the control keeps its preferred height.
	 */
	public static void layout(Control element,int offset){
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -offset);
		fd_composite.left = new FormAttachment(0, offset);
		fd_composite.top = new FormAttachment(0, offset);
		element.setLayoutData(fd_composite);

	}
	

	/**
	 * When top is given, element sits offset pixels below it. The FormData is returned so callers
	 * can add further attachments such as a bottom.
	 */
	public static FormData layout(Control element,Control top,int offset){
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -offset);
		fd_composite.left = new FormAttachment(0, offset);
		if(top !=null)
		fd_composite.top = new FormAttachment(top, offset);
		else
		fd_composite.top = new FormAttachment(0, offset);
		
		element.setLayoutData(fd_composite);
		return fd_composite;
	}

	
	
	/**
	 * The IWidget overloads cast each widget to Control and forward to the matching Control
	 * overload, so every widget passed must be an SWT Control or a ClassCastException is thrown.
	 */
	public static void layout2(IWidget<?> top,int offset, IWidget<?>... elements){
		layout(cast(top),offset,false,cast(elements));
	}
	
	/**
	 * The single flag b is used for both align and right.
	 */
	public static void layout2(IWidget<?> top,int offset, boolean b,IWidget<?>... elements){
		layout(cast(top),offset,b,b,cast(elements));
	}
	
	public static void layout2(IWidget<?> top,int offset, boolean align,boolean right,IWidget<?>... elements){
		layout(cast(top),offset,align,right,cast(elements));
	}
	
	public static Control cast(IWidget<?> w){
		return (Control) w;
	}
	/**
	 * Casts element by element into a new array of the same length. An empty input gives an empty
	 * array.
	 */
	public static Control[] cast(IWidget<?>... w){
		int len = w.length;
		Control  [] c = new Control[len];
		for(int i = 0 ; i<len;i++){
			c[i]=cast(w[i]);
		}

		return c;
	}
	
	public static void layout(Control top,int offset, Control... elements){
		layout(top,offset,false,elements);
	}
	
	public static void layout(Control top,int offset,boolean b, Control... elements){
		layout(top,offset,b,b,elements);
	}
			
	/**
	 * Lays elements out in one row below top, or offset pixels below the parent's top when top is
	 * null. The first element is offset from the parent's left, and each later one is offset from
	 * the previous element. When right is true, the last element stretches to the parent's right
	 * edge minus offset; otherwise it keeps its preferred width.
	 */
	public static void layout(Control top,int offset,boolean align,boolean right, Control... elements){
		int len = elements.length;
		for(int i = 0 ; i<len ; i++){
			FormData fd_composite = new FormData();
			if(i==0){
				fd_composite.left = new FormAttachment(0, offset);
			}
			else{
				fd_composite.left = new FormAttachment(elements[i-1], offset);
			}
			if(i!=len-1){
				if(align){
					int delta = offset/2;
					// Each element except the last ends at its share of the width: with 3 elements
					// and offset 10, integer division puts the right edges at 100*1/3 = 33% and
					// 100*2/3 = 66%, each minus 5 pixels.
					fd_composite.right = new FormAttachment(100*(i+1)/len, -delta);
				}
			}
			else{
				if(right)
					fd_composite.right = new FormAttachment(100, -offset);
			}
			if(top !=null)
				fd_composite.top = new FormAttachment(top, offset);
			else
				fd_composite.top = new FormAttachment(0, offset);
			elements[i].setLayoutData(fd_composite);

		}
	}

	/**
	 * Horizontal separator n pixels below top and inset n pixels on both sides. The FormData only
	 * has an effect when parent uses a FormLayout.
	 */
	public static Label createSeparator(Composite parent,Control top, int n) {
		Label separator = new Label(parent,SWT.SEPARATOR|SWT.HORIZONTAL);
		FormData fd_separator = new FormData();
		fd_separator.top = new FormAttachment(top,n);
		fd_separator.left = new FormAttachment(0,n);
		fd_separator.right = new FormAttachment(100,-n);
		separator.setLayoutData(fd_separator);
		return separator;
	}

	/**
	 * Reads a system image such as SWT.ICON_ERROR on the UI thread. The one-element array carries
	 * the result out of the Runnable, because captured locals cannot be reassigned.
	 */
	public static Image getSWTImage(final int imageID){
		Display display = Display.getDefault();
		final Image[] image = new Image[1];
		display.syncExec(new Runnable(){

			@Override
			public void run() {
				image[0]=display.getSystemImage(imageID);				
			}
			
		});
		return image[0];
	}

	/**
	 * Returns parent when it is usable. A null or disposed parent is replaced by a new top-level
	 * Shell, which the caller then owns.
	 */
	public static Shell shell(Shell parent) {
		if(parent==null)return new Shell();
		if(parent.isDisposed()){
			return new Shell();
		}
		return parent;
	}


	/**
	 * Sets today's date in the default time zone. Calendar.MONTH is zero-based, like the month
	 * argument of DateTime.setDate.
	 */
	public static void setDefaultDate(DateTime dt) {
		GregorianCalendar gc = new GregorianCalendar();
		dt.setDate(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * s must begin with eight digits laid out as yyyyMMdd. Month 03 becomes index 2, because
	 * DateTime months are zero-based. Shorter input throws StringIndexOutOfBoundsException and
	 * non-digits throw NumberFormatException; parsing runs before the disposed check, so bad input
	 * throws even for a disposed widget.
	 */
	public static void setDateYMD(DateTime dt,String s){
		int year = Integer.parseInt(s.substring(0, 4));
		int month = Integer.parseInt(s.substring(4, 6));
		int day = Integer.parseInt(s.substring(6,8));
		if(dt.isDisposed()){
			return;
		}
		dt.setDate(year, month-1, day);
		
	}
	
	/**
	 * Returns "" for a disposed widget. Otherwise the widget's zero-based month goes straight into
	 * GregorianCalendar, and the resulting midnight time is formatted with
	 * TimeManager.FORMAT_DATE.
	 */
	public static String getDate(DateTime dt){
		GregorianCalendar gc =null;
		if(dt.isDisposed()){
			return "";
		}
		gc = new GregorianCalendar(dt.getYear(), dt.getMonth(), dt.getDay());
		Date date = gc.getTime();
		return TimeManager.FORMAT_DATE.getTimeStamp(date);
	} 

	
	/**
	 * The throwable is always printed. For an ExceptionMelmevan, its LogInfo is returned. An unknown
	 * code is shown in hex, for example 255 as "Erreur : ff". A known code whose bypass() is true
	 * shows nothing but still returns the LogInfo.
	 */
	public static LogInfo showException(Throwable e){
		System.err.println(e);
		e.printStackTrace();
		if(e instanceof ExceptionMelmevan ){
			LogInfo logInfo = ((ExceptionMelmevan) e).createLogInfo();	
			int code = logInfo.getCode();
			// A null result from getExceptionCodes means the code is not listed.
			ListExceptionCodes ex = ListExceptionCodes.getExceptionCodes(code);
			if(ex ==null){
				String message ="Erreur : "+Integer.toHexString(logInfo.getCode());
				showMessageBoxUI(message, logInfo.getLibelle(),MessageType.ERROR);
			}
			else{
				// A listed code takes its title from getEntete(), and the LogInfo's libelle
				// becomes the detail text.
				String message = ex.getEntete();
				if(!ex.bypass())
					showMessageBoxUI(message, logInfo.getLibelle(),MessageType.ERROR);
			}
			return logInfo;
		}		
		else{
			// Any other throwable shows its class name as the title and its message, which may be
			// null, as the detail. null is returned because there is no LogInfo.
			String name = e.getClass().getName();
			String emessage = e.getMessage();
			String message = "Erreur Interne : Java "+name;
			showMessageBoxUI(message, emessage,MessageType.ERROR);
			return null;
		}
		
	}
	
}
