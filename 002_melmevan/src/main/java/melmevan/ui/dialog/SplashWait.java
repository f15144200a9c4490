/*
 * Shows a small on-top tool window with a message and an indeterminate progress bar, centered on
 * the primary monitor. Both open and close run their work through syncExec on the default display,
 * so the shell is only touched on the UI thread and the caller waits until the work is done. The
 * message is read when open builds the label, so it must be set before open.
 */
package melmevan.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Fenêtre d'attente pendant une opération longue. open et close s'appellent de n'importe quel
 * thread : la fenêtre vit dans celui de l'affichage.
 */
public class SplashWait {

	private String message = "";
	private Shell shell;

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	public void open() {
		final Display display = Display.getDefault();
		if (display.isDisposed())
			return;
		display.syncExec(() -> {
			shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
			shell.setLayout(new GridLayout(1, false));
			Label label = new Label(shell, SWT.CENTER);
			label.setText(message);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
			bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Width is at least 300 pixels, wider if the message needs it; height is fixed at 80.
			shell.setSize(Math.max(300, shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), 80);
			Rectangle r = display.getPrimaryMonitor().getBounds();
			shell.setLocation(r.x + (r.width - shell.getSize().x) / 2, r.y + (r.height - shell.getSize().y) / 2);
			shell.open();
		});
	}

	public void close() {
		final Display display = Display.getDefault();
		if (display.isDisposed())
			return;
		display.syncExec(() -> {
			if (shell != null && !shell.isDisposed())
				shell.dispose();
			// Reset so a later open creates a fresh shell and a repeated close does nothing.
			shell = null;
		});
	}
}
