/*
 * Computes dialog and widget sizes from the preferred height of a sample control, which changes
 * with font size. getXFactor turns that height into a percentage clamped to 100..150. The resize
 * methods scale base sizes by that percentage and cap the growth at a fixed number of pixels.
 */
package melmevan.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ResizeUtil {

	
	/**
	 * Example: defX 450 at factor 150 gives 675, but with offset_x 200 the width is min(675, 650)
	 * = 650. A null label gives factor 100, so the base size is returned unchanged.
	 */
	public static Point resizeDlg(Label textUnit,int defX,int defY,int offset_x,int offset_y){
		int scalef=getXFactor(textUnit);
		int w = Math.min(defX*scalef/100,defX+offset_x);
		int h = Math.min(defY*scalef/100,defY+offset_y);
		return new Point(w,h);
	}

	public static Point resizeDlg(Button btn,int defX,int defY,int offset_x,int offset_y){
		int scalef=getXFactor(btn);
		int w = Math.min(defX*scalef/100,defX+offset_x);
		int h = Math.min(defY*scalef/100,defY+offset_y);
		return new Point(w,h);
	}

	/**
	 * Height is the header plus one row per parameter, each row being the control's preferred
	 * height plus 5, or 30 without a control. maxY caps the height only when it is positive, and
	 * the width is always maxX.
	 */
	public static Point resizeSaisieParam(Control textUnit,int maxX,int maxY,int enteteY,int nbParam){
		int offset_y = textUnit==null?30:textUnit.computeSize(SWT.DEFAULT, SWT.DEFAULT).y+5;
		int h = enteteY+offset_y*nbParam;
		h=maxY>0?Math.min(maxY, h):h;
		return new Point(maxX, h);
	}

	public static int resizeLabelWidthAuto(Label c,int width,int maxWidth){
		int scalef=getXFactor(c);
		width = Math.min(scalef*width/100,maxWidth);
		return width;
	}
	



	/**
	 * Label factor is 5*height+25: a 15-pixel label gives 100, 20 gives 125, and 25 or more
	 * saturates at 150.
	 */
	public static int getXFactor(Label c) {
		if(c==null)
			return 100;
		int pref_y =c.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int scalef = 5*pref_y+25;
		scalef=scalef>150?150:scalef<100?100:scalef;
		return scalef;
	}
	
	/**
	 * Button factor is 5*height-25, so a 25-pixel button gives 100 and a 30-pixel one gives 125.
	 */
	static int getXFactor(Button c) {
		if(c==null)
			return 100;
		int pref_y =c.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		int scalef = 5*pref_y-25;
		scalef=scalef>150?150:scalef<100?100:scalef;
		return scalef;
	}
	
	/**
	 * A positive nbX or nbY gives that many copies of the control's preferred size, otherwise maxX
	 * or maxY is used. A positive max then caps the result.
	 */
	public static Point resizeFnc(Control btnUnit,int nbX,int maxX,int nbY,int maxY){
		if(btnUnit==null){
			return new Point(maxX, maxY);
		}
		Point p = btnUnit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int w = nbX>0?p.x*nbX:maxX;
		w=maxX>0?Math.min(w, maxX):w;
		int h = nbY>0?p.y*nbY:maxY;
		h=maxY>0?Math.min(h, maxY):h;
		return new Point(w,h);
	}

}
