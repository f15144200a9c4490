/*
 * Opens a modal dialog with one labelled text field per report parameter, each filled from the
 * connection's ConnProperties. Pressing OK writes every field back with setInProp and closes the
 * window. Closing the window any other way drops the edits. Nothing here runs an event loop, so
 * widgetSelected returns while the dialog is still open, and the OK listener does the writing
 * later.
 */
package melmevan.client.ui;

import melmevan.client.config.ConfProperties;
import melmevan.client.constante.ISelectionProperties;
import melmevan.client.main.ClientTest;
import melmevan.util.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Paramètres des rapports des diagnostics de la configuration : destinataire, dossiers et
 * fichiers de la trace et des résultats, modifiables pour cette exécution.
 */
public class SelectionAdapterReport extends SelectionAdapter implements ISelectionProperties {
	/**
	 * Pairs of property key and label in display order; row i of the dialog links PARAMS[i] to
	 * texts[i].
	 */
	static final String[][] PARAMS = { { DESTINATAIRE, "Destinataire du rapport :" }, { FOLDER_TRACE, "Dossier des traces :" },
			{ FICHIER_TRACE, "Fichier de trace :" }, { FOLDER_RESULTAT, "Dossier des r\u00e9sultats :" },
			{ FICHIER_RESULTAT, "Fichier des r\u00e9sultats :" } };
	private final ClientTest connectionServer;

	public SelectionAdapterReport(ClientTest connectionServer) {
		this.connectionServer = connectionServer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final ConfProperties.ConnProperties conn = connectionServer.getConnProperties();
		final Shell shell = new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Param\u00e8tres des rapports");
		shell.setLayout(new GridLayout(2, false));
		final Text[] texts = new Text[PARAMS.length];
		for (int i = 0; i < PARAMS.length; i++) {
			new Label(shell, SWT.NONE).setText(PARAMS[i][1]);
			texts[i] = new Text(shell, SWT.BORDER);
			texts[i].setText(StringUtils.notNull(conn.getInProp(PARAMS[i][0])));
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// FILL with horizontal grab stretches each field across its column, and the 250 width
			// hint sets its preferred width when the shell is packed.
			gd.widthHint = 250;
			texts[i].setLayoutData(gd);
		}
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		// The button spans both grid columns, so it sits alone on the last row, aligned right
		// under the fields.
		ok.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (int i = 0; i < PARAMS.length; i++)
					conn.setInProp(PARAMS[i][0], texts[i].getText().trim());
				shell.close();
			}
		});
		// Pressing Enter in any field triggers OK.
		shell.setDefaultButton(ok);
		shell.pack();
		// The conn and texts captured by the OK listener stay valid until it runs.
		shell.open();
	}
}
