package melmevan.client.ui;

import melmevan.client.config.LecteurClientIni;
import melmevan.filemanager.ini.IniFile;
import melmevan.lecteur.serveur.ui.ShowConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Affiche les sections et les clés du fichier ini client.
 */
public class SelectionAdapterShowIni extends SelectionAdapter {
	private final IniFile<LecteurClientIni> ini;

	public SelectionAdapterShowIni(IniFile<LecteurClientIni> ini) {
		this.ini = ini;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// ShowConfig.open returns at once: the window is a child of the menu's shell, and is
		// disposed when it is closed or with that shell.
		Shell parent = ((MenuItem) e.widget).getParent().getShell();
		ShowConfig<LecteurClientIni> sc = new ShowConfig<LecteurClientIni>(parent, SWT.NONE);
		sc.setIni(ini);
		sc.open();
	}
}
