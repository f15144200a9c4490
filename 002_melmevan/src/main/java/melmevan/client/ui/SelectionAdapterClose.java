package melmevan.client.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Ferme la fenêtre (et la connexion, par l'écouteur de fermeture de la fenêtre).
 */
public class SelectionAdapterClose extends SelectionAdapter {
	private final Shell shell;

	public SelectionAdapterClose(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		shell.close();
	}
}
