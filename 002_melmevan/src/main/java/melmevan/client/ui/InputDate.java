/*
 * Shows an SWT dialog that asks for a date and a time and returns them as a Date. open builds the
 * shell, then runs the event loop until the shell is disposed. The OK button's listener combines
 * the two pickers into result and closes the shell. result stays null if the dialog is closed any
 * other way.
 */
package melmevan.client.ui;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InputDate extends Dialog {
	private static final int DLG_OFFSET_H = 50;
	protected Date result;
	protected Shell shlSetDatetime;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public InputDate(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Date open() {
		// The contents are built anew on each call, because closing the dialog disposes the
		// previous shell.
		createContents();
		shlSetDatetime.open();
		shlSetDatetime.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, dispatching events meanwhile and sleeping
		// when none are waiting.
		while (!shlSetDatetime.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	private DateTime dateTime = null;
	private DateTime dateCalendar = null;
	/**
	 * Create contents of the dialog.
	 */

	private void createContents() {
		shlSetDatetime = new Shell(getParent(),  SWT.DIALOG_TRIM | SWT.RESIZE);
		shlSetDatetime.setSize(282, 178);
		shlSetDatetime.setText(getText());
		shlSetDatetime.setLayout(new FormLayout());

		Label lblNewLabel = new Label(shlSetDatetime, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		// The label spans the width with 10-pixel margins and anchors the pickers placed below it.
		fd_lblNewLabel.right = new FormAttachment(100, -10);
		fd_lblNewLabel.top = new FormAttachment(0, 10);
		fd_lblNewLabel.left = new FormAttachment(0, 10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("Entrez la date : ");

		dateTime = new DateTime(shlSetDatetime, SWT.BORDER | SWT.TIME);
		FormData fd_dateTime = new FormData();
		fd_dateTime.right = new FormAttachment(lblNewLabel, 0, SWT.RIGHT);
		fd_dateTime.top = new FormAttachment(lblNewLabel, 6);
		dateTime.setLayoutData(fd_dateTime);

		dateCalendar = new DateTime(shlSetDatetime, SWT.BORDER | SWT.DROP_DOWN);
		// The time picker sits 6 pixels right of the date picker and ends at the label's right
		// edge.
		fd_dateTime.left = new FormAttachment(dateCalendar, 6);
		FormData fd_dateTime_1 = new FormData();
		fd_dateTime_1.top = new FormAttachment(lblNewLabel, 6);
		fd_dateTime_1.left = new FormAttachment(lblNewLabel, 10, SWT.LEFT);
		dateCalendar.setLayoutData(fd_dateTime_1);

		Button ok = new Button(shlSetDatetime, SWT.NONE);
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT DateTime months and GregorianCalendar months both count from 0, so getMonth
				// passes through unchanged; March is 2 in both.
				GregorianCalendar gc = new GregorianCalendar(
						dateCalendar.getYear(), dateCalendar.getMonth(),
						dateCalendar.getDay(), dateTime.getHours(),
						dateTime.getMinutes(), dateTime.getSeconds());
				result = gc.getTime();
				shlSetDatetime.close();
			}
		});
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.width = 100;
		// A 100-pixel-wide button whose left edge is 50 pixels left of the middle is centred
		// horizontally.
		fd_btnNewButton.left = new FormAttachment(50, -50);
		fd_btnNewButton.bottom = new FormAttachment(100, -6);
		ok.setLayoutData(fd_btnNewButton);
		ok.setText("OK");

	}
}
