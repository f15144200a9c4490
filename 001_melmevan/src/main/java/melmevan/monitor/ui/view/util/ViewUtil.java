package melmevan.monitor.ui.view.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ViewUtil {

	/**
	 * Fenêtre parente des dialogues du moniteur, qui tient lieu de fenêtre principale (elle a sa
	 * place dans la barre des tâches).
	 */
	public static Shell createDialogShell(Display display) {
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText("Melmevan");
		return shell;
	}
}
