/*
 * Lets the user pick a text file and sends its non-empty lines to the client through the default
 * reader. A temporary shell hosts the file dialog and is disposed right after it closes. Any
 * failure is only printed.
 */
package melmevan.client.ui;

import melmevan.client.main.ClientTest;
import melmevan.exception.ReadException;
import melmevan.filemanager.TypeFile;
import melmevan.filemanager.adapter.Accesseur;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SelectionAdapterCommandFile extends SelectionAdapter {
	protected final ClientTest connectionServer;

	public SelectionAdapterCommandFile(ClientTest connectionServer) {
		this.connectionServer = connectionServer;
	}

	public void widgetSelected(SelectionEvent e) {
		try {
			connectionServer.getLogDate(true);
			Shell shell = new Shell();
			String fileName;
			try {
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				// FileDialog.open returns null when the user cancels.
				fileName = dialog.open();
			} finally {
				shell.dispose();
			}
			if (!StringUtils.isEmpty(fileName)) {
				String[]
				fileLines =getLignes(fileName);
				connectionServer.getDatas(connectionServer.getDefaultlecteur(),
						fileLines);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lit les lignes non vides du fichier.
	 */
	private String[] getLignes(String path) throws ReadException {
        // The reader uses the platform default charset, and each kept line is also echoed to
        // standard output.
        Accesseur file = new FileAccesseur(path);
        ArrayList<String> lines = new ArrayList<String>();
        String line = "";
        BufferedReader in=null;
        try {
			in = new BufferedReader(new InputStreamReader(
					file.getInputStream()));
			while ((line = in.readLine()) != null) {
				if (!StringUtils.isEmpty(line)) {
					lines.add(line);
					System.out.println(line);
				}
			}
		} catch (IOException e) {
			// A read failure is rethrown as a ReadException tagged TypeFile.AUTRE, while a failure
			// on close is only printed.
			throw new ReadException("lecture dans::",e,TypeFile.AUTRE);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return lines.toArray(new String[lines.size()]);
	}
}
