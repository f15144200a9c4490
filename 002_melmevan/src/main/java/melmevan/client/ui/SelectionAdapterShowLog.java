/*
 * Opens the ShowLog dialog over the shell of the menu that holds the clicked item, showing the
 * LogListenerUI given at construction.
 */
package melmevan.client.ui;

import melmevan.ui.dialog.ShowLog;
import melmevan.ui.log.LogListenerUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Affiche les logs reçus par l'écouteur de l'outil.
 */
public class SelectionAdapterShowLog extends SelectionAdapter {
	private final LogListenerUI logListenerUI;

	public SelectionAdapterShowLog(LogListenerUI logListenerUI) {
		this.logListenerUI = logListenerUI;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The cast requires that this adapter be attached to a MenuItem; any other widget raises
		// ClassCastException here.
		ShowLog sl = new ShowLog(((MenuItem) e.widget).getParent().getShell(), SWT.NONE);
		sl.setLogListenerUi(logListenerUI);
		sl.open();
	}
}
