/*
 * When the widget is selected, opens a modal dialog listing the server's readers, and if the user
 * validates it, logs the date, puts the entered PIN into that reader's parameters and sends the
 * factory's PIN-carrying command to that reader.
 */
package melmevan.client.ui.lecteur;

import melmevan.client.core.CommandFactory;
import melmevan.client.main.ClientTest;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.ui.dialog.LecteurDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SelectionAdapterCommandLecteurDialog extends SelectionAdapterCommand {

	public SelectionAdapterCommandLecteurDialog(ClientTest connectionServer, CommandFactory factory) {
		super(connectionServer, factory);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Shell parent = new Shell(Display.getDefault(), SWT.PRIMARY_MODAL);
		LecteurDialog ld = new LecteurDialog(parent, connectionServer
				.getNbLec(), 0);
		int lec = connectionServer.defaultlecteur;
		// The stored default reader is 1-based while the dialog index is 0-based, so 3 selects
		// index 2; 0 or a negative value falls back to the first entry.
		ld.setDefaultIndex(lec >= 1 ? lec - 1 : 0);
		ld.open();
		// The temporary parent shell is disposed once open returns; the dialog's result, reader
		// and code are read after that.
		parent.dispose();
		// 1 : validation du dialogue
		if (ld.getResult() != LecteurDialog.OK)
			return;

		connectionServer.getLogDate(true);
		ParamLecteur param = connectionServer.getParamLecteur(ld.getLecteur());
		param.setCodepin(ld.getCode());
		connectionServer.getData(ld.getLecteur(), factory.buildCmdWithPin(param));

	}

}
