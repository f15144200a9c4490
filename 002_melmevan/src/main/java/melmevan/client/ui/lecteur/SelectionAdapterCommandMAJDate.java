/*
 * Asks for a date with InputDate and, unless the input is cancelled, sends the factory's date
 * command built for the default reader. It reuses the parent's fields but replaces its whole
 * handler.
 */
package melmevan.client.ui.lecteur;

import melmevan.client.core.CommandFactory;
import melmevan.client.main.ClientTest;
import melmevan.client.ui.InputDate;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Ecrit dans le lecteur choisi la date saisie (MAJDATE).
 */
public class SelectionAdapterCommandMAJDate extends SelectionAdapterCommand {

	public SelectionAdapterCommandMAJDate(ClientTest connectionServer, CommandFactory factory) {
		super(connectionServer, factory);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		InputDate input = new InputDate(new Shell(Display.getDefault(), SWT.PRIMARY_MODAL), SWT.NONE);
		input.setText("Ecrire Date");
		Date d = input.open();
		// A null date means the input was cancelled, so nothing is logged or sent.
		if (d == null)
			return;
		int lec = connectionServer.getDefaultlecteur();
		connectionServer.getLogDate(true);
		// buildCmdDate is used instead of the parent's buildCmd, so the command carries the chosen
		// date.
		connectionServer.getData(lec, factory.buildCmdDate(connectionServer.getParamLecteur(lec), d));
	}
}
