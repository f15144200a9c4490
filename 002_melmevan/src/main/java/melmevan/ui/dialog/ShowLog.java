/*
 * Fills an SWT table with the log lines of a LogListenerUI, one row per LogInfo with date, nature,
 * hex code and label. open builds the shell, the table and two buttons, then calls fill; the
 * Actualiser button calls the same fill, so the first view and every refresh go through one
 * rebuild. With no listener set the table stays empty.
 */
package melmevan.ui.dialog;

import melmevan.filemanager.log.info.LogInfo;
import melmevan.ui.log.LogListenerUI;

import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fenêtre des lignes de log d'un LogListenerUI, la plus récente en bas. "Actualiser" les relit.
 * open rend la main dès que la fenêtre est montrée.
 */
public class ShowLog extends Dialog {

	public static final String TITRE = "Affichage des Logs";
	private static final String[] COLONNES = { "Date", "Nature", "Code", "Libellé" };
	/**
	 * Read with the same index as COLONNES, so both arrays must keep the same length and order.
	 */
	private static final int[] LARGEURS = { 140, 90, 70, 480 };

	private LogListenerUI logListenerUi;
	private Image image;
	private Shell shell;
	private Table table;

	public ShowLog(Shell parent, int style) {
		super(parent, style);
		setText(TITRE);
	}

	public void setLogListenerUi(LogListenerUI logListenerUi) {
		this.logListenerUi = logListenerUi;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void open() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText(getText());
		if (image != null)
			shell.setImage(image);
		// Two grid columns: the table spans both, and the two buttons share the bottom row, with
		// refresh grabbing the spare width so it is pushed right.
		shell.setLayout(new GridLayout(2, false));

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (int i = 0; i < COLONNES.length; i++) {
			TableColumn c = new TableColumn(table, SWT.LEFT);
			c.setText(COLONNES[i]);
			c.setWidth(LARGEURS[i]);
		}

		Button refresh = new Button(shell, SWT.PUSH);
		refresh.setText("Actualiser");
		refresh.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		refresh.addListener(SWT.Selection, e -> fill());
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.widthHint = 90;
		ok.setLayoutData(gd);
		ok.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);

		shell.setSize(820, 420);
		// Filled before shell.open, so the first view already holds the lines and is scrolled to
		// the newest one.
		fill();
		shell.open();
	}

	private void fill() {
		// Cleared first so a refresh replaces the rows instead of appending to them.
		table.removeAll();
		if (logListenerUi == null)
			return;
		logListenerUi.updateCouples();
		List<LogInfo> lines = logListenerUi.getLines();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		for (LogInfo li : lines) {
			TableItem item = new TableItem(table, SWT.NONE);
			// The code column is blank for INFO lines, otherwise lowercase hex (255 shows as ff);
			// newlines in the label become spaces so each entry stays on one row.
			item.setText(new String[] { format.format(li.getDate()), li.getNature().toString(),
					li.getNature() == LogInfo.Nature.INFO ? "" : Integer.toHexString(li.getCode()),
					li.getLibelle().replace('\n', ' ') });
			// The red is a system color, owned by the display and not disposed here.
			if (li.getNature().isError())
				item.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		// Scrolls to the last row, the most recent; the guard skips the call on an empty table,
		// where there is no item to show.
		if (table.getItemCount() > 0)
			table.showItem(table.getItem(table.getItemCount() - 1));
	}
}
