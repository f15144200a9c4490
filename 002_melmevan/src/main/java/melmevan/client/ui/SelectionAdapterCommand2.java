/*
 * Asks for a command line in an input dialog, prefilled with the last command entered, then sends
 * it to the default reader through ClientTest after calling getLogDate(true). A cancelled dialog
 * or blank input sends nothing.
 */
package melmevan.client.ui;

import melmevan.client.main.ClientTest;
import melmevan.communication.LogString;
import melmevan.util.StringUtils;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Envoie une commande saisie (champs séparés par |) pour le lecteur choisi.
 */
public class SelectionAdapterCommand2 extends SelectionAdapter {
	private final ClientTest connectionServer;
	/**
	 * Last command sent, kept between clicks so the dialog reopens with it; it starts empty.
	 */
	private String commande = "";

	public SelectionAdapterCommand2(ClientTest connectionServer) {
		this.connectionServer = connectionServer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Shell shell = new Shell(Display.getDefault());
		InputDialog dlg = new InputDialog(shell, "Entrer une Commande",
				"Commande (champs s\u00e9par\u00e9s par |) :", commande, null);
		int rc = dlg.open();
		// The temporary parent shell is disposed as soon as the dialog returns, and the typed
		// value can still be read from dlg.
		shell.dispose();
		// The rc check comes first, so getValue() is trimmed only when OK was pressed; input that
		// is only whitespace leaves commande unchanged.
		if (rc != Window.OK || StringUtils.isEmpty(dlg.getValue().trim()))
			return;
		commande = dlg.getValue().trim();
		connectionServer.getLogDate(true);
		// The trimmed text is wrapped as one pre-composed LogString, so none of its fields is
		// masked in the logs.
		connectionServer.getData(connectionServer.getDefaultlecteur(), new LogString(commande));
	}
}
