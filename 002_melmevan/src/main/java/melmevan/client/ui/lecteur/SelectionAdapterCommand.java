/*
 * Builds the factory's command from the default reader's ParamLecteur and sends it to that reader
 * through ClientTest, after calling getLogDate(true). Subclasses use the protected fields to build
 * other commands.
 */
package melmevan.client.ui.lecteur;

import melmevan.client.core.CommandFactory;
import melmevan.client.main.ClientTest;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Envoie la commande de la fabrique pour le lecteur choisi et affiche sa réponse.
 */
public class SelectionAdapterCommand extends SelectionAdapter {
	protected final ClientTest connectionServer;
	protected final CommandFactory factory;

	public SelectionAdapterCommand(ClientTest connectionServer, CommandFactory factory) {
		this.connectionServer = connectionServer;
		this.factory = factory;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The reader number is read once, so the parameters and the send target refer to the same
		// reader.
		int lec = connectionServer.getDefaultlecteur();
		connectionServer.getLogDate(true);
		connectionServer.getData(lec, factory.buildCmd(connectionServer.getParamLecteur(lec)));
	}
}
