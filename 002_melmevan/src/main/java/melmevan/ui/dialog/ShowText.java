/*
 * Shows a message string in a read-only, scrollable StyledText inside a modal dialog that has only
 * an OK button. The constructors store the title and the message, turning a null message into an
 * empty one. createContents(Composite) applies them when the dialog builds its contents: the title
 * goes on the shell and the text fills the area with small margins through a FormLayout.
 */
package melmevan.ui.dialog;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.widget.DialogNotification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ShowText extends DialogNotification<IDocument> {
	// M METHODE STATIC

	public static void main(String[] args) {
		// Launches a sample dialog whose multi-line text exercises the scrollbars.
		Shell shell = new Shell();
		ShowText dialog = new ShowText(
				shell,
				"test",
				"ferlfe\nge\\ghrfgtrezg\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\n");
		int result = dialog.open();
		Console.printTest(Integer.toString(result));
		shell.dispose();
	}

	private String message = "test";
	private StyledText messageLabel2;
	private String titre;

	/**
	 * Style used when the StyledText is created; getTextStyle reads it back.
	 */
	private int text_style = SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL
			| SWT.V_SCROLL | SWT.BORDER;

	public void setTitre(String value) {
		titre = value;
	}

	// GET

	public int getTextStyle() {
		return text_style;
	}

	// SET
	public void setWrapStyle() {

	}

	// CONTRUCTUEUR
	public ShowText(Shell parent, String title) {
		// Delegates with a null message, which the other constructor turns into empty text.
		this(parent, title, null);
	}

	public ShowText(Shell parent, String title, String messageText) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
		useStatusBar = false;
		titre = title;
		message = messageText;
		if (message == null) {
			message = "";
		}
	}

	@Override
	protected void createContents() {
		try {
			super.createContents();
		} catch (Exception e) {
			ExceptionMelmevan.TODO(e);
		}
	}

	@Override
	protected void createContents(Composite parents) {
		shell.setSize(500, 300);
		// A null title leaves the shell text unchanged.
		if (titre != null) {
			shell.setText(titre);
		}
		shell.setMinimumSize(300, 200);

		parents.setLayout(new FormLayout());

		messageLabel2 = new StyledText(parents, text_style);
		messageLabel2.setEditable(false);
		messageLabel2.setBackground(DialogUtil.getColor(DialogUtil.BLANC));

		messageLabel2.setText(message);

		FormData fd = new FormData();
		// Anchoring both sides, with margins of 10 px on the left and 5 px elsewhere, makes the
		// text stretch as the shell is resized.
		fd.left = new FormAttachment(0, 10);
		fd.top = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -5);
		fd.right = new FormAttachment(100, -5);

		messageLabel2.setLayoutData(fd);

		composite.pack();
	}

	@Override
	protected void createButtonsBar(Composite p) {
		createButtonOk(p);
		layoutButton();
		p.pack();
	}

}
