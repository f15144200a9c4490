/*
 * Starts from the default reader and its parameters. If the diagnostic's ask-PIN property parses
 * as true, a LecteurDialog may replace the reader and set its PIN. RunDiagnostic then runs on a
 * new thread named after the diagnostic.
 */
package melmevan.client.ui.lecteur;

import melmevan.client.config.ConfProperties;
import melmevan.client.constante.ISelectionProperties;
import melmevan.client.core.RunDiagnostic;
import melmevan.client.main.ClientTest;
import melmevan.lecteur.config.ParamLecteur;
import melmevan.ui.dialog.LecteurDialog;
import melmevan.util.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Lance un diagnostic sur le lecteur choisi, hors du thread de l'interface ; le lecteur et le code
 * porteur sont d'abord demandés quand le diagnostic en a besoin (askcodepin).
 */
public class SelectionAdapterCommandDiagnostic extends SelectionAdapter implements ISelectionProperties {
	private final ClientTest connectionServer;
	private final ConfProperties.DiagnosticProperties diag;

	public SelectionAdapterCommandDiagnostic(ClientTest connectionServer, ConfProperties.DiagnosticProperties diag) {
		this.connectionServer = connectionServer;
		this.diag = diag;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		int lec = connectionServer.getDefaultlecteur();
		ParamLecteur param = connectionServer.getParamLecteur(lec);
		// When the property is false, the default reader is used with the parameters it already
		// has.
		if (StringUtils.parseBoolean(diag.getDiagnosticProp(DIAGNOSTIC_ASK_CODE_PIN))) {
			Shell parent = new Shell(Display.getDefault(), SWT.PRIMARY_MODAL);
			LecteurDialog ld = new LecteurDialog(parent, connectionServer.getNbLec(), 0);
			// The dialog counts readers from 0 while reader numbers start at 1: reader 3
			// preselects index 2, and a number below 1 falls back to index 0.
			ld.setDefaultIndex(lec >= 1 ? lec - 1 : 0);
			ld.open();
			parent.dispose();
			// 1 : validation du dialogue
			if (ld.getResult() != LecteurDialog.OK)
				return;
			// The parameters are fetched again because the user may have picked a different reader
			// than the default.
			lec = ld.getLecteur();
			param = connectionServer.getParamLecteur(lec);
			// The PIN entered by the user is set on the parameters before they are handed to
			// RunDiagnostic.
			param.setCodepin(ld.getCode());
		}
		RunDiagnostic run = new RunDiagnostic(connectionServer, diag);
		run.setLecteur(lec, param);
		// The diagnostic runs outside the UI thread, so the click handler returns at once.
		new Thread(run, "Diagnostic " + diag.getName()).start();
	}
}
