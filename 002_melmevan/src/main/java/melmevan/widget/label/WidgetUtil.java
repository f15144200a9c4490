/*
 * Maps a WidgetArgument style to SWT style bits; a null style or an unmapped constant gives
 * SWT.NONE.
 */
package melmevan.widget.label;

import melmevan.util.uid.WidgetArgument;

import org.eclipse.swt.SWT;

public class WidgetUtil {

	public static int getStyle(WidgetArgument.Style style) {
		if (style != null)
			switch (style) {
			case BORDER:
				return SWT.BORDER;
			case NONE:
				return SWT.NONE;
			case PUSH:
				return SWT.PUSH;
			case TOGGLE:
				return SWT.TOGGLE;
			default:
				break;
			}
		return SWT.NONE;		
	}
}
