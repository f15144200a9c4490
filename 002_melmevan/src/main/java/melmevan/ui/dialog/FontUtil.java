package melmevan.ui.dialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Polices partagées, créées une fois sur le thread de l'interface ; elles ne doivent pas être
 * libérées par les appelants.
 */
public class FontUtil {

	private static final Map<String, Font> fonts = new HashMap<>();

	private static Font getFont(String name, int height) {
		return fonts.computeIfAbsent(name + height, k -> new Font(Display.getCurrent(), name, height, SWT.NORMAL));
	}

	public static Font getFontArial8() {
		return getFont("Arial", 8);
	}

	public static Font getFontCourrier10() {
		return getFont("Courier", 10);
	}

	public static Font getFontCourrier12() {
		return getFont("Courier", 12);
	}
}
