/*
 * DialogMessage builds a modal SWT message box whose icon, title and button set all come from a
 * MessageType value. The constructor stores one or two messages and takes the title and image from
 * the type. createContents(Composite) lays out the icon and a read-only main text, plus a
 * scrollable wrapped area when a second message is present. createButtonsBar then adds the buttons
 * for that type. The width is taken from the type unless setLen gave a positive value, and both
 * createContents and resizeDlg make that choice, each with its own table.
 */
package melmevan.ui.dialog;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.util.StringUtils;
import melmevan.widget.DialogNotification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DialogMessage extends DialogNotification<IDocument> {

	/**
	 * Each constant pairs an icon number, passed to DialogUtil.getSWTImage, with a window title;
	 * constants sharing a title, such as QUESTION and QUESTION12, differ only by the buttons
	 * chosen in createButtonsBar.
	 */
	public enum MessageType {
		ERROR(1, "Erreur"),
		INFORMATION(2, "Information"),
		POSTFSE(2, "Sécurisation"),
		IMPRESSION(2, "Impression"),
		QUESTION(4, "Question"),
		QUESTION12(4, "Question"),
		ENREGISTRER(4, "Enregistrer"),
		ENREGISTRER2(4, "Enregistrer"),
		ENVOITEST(2, "Vérification"),
		DROITAMOOUVERT(2, "Droits AMO ouverts"),
		DROITAMOFERME(2, "Droits AMO fermés"),

		ERROR_RETRY(1, "Erreur"),

		ERROR_DETAIL(1, "Erreur");

		final int icone;
		final String titre;

		MessageType(int icone, String titre) {
			this.icone = icone;
			this.titre = titre;
		}

		public final int getIcone() {
			return icone;
		}

		public final String getTitre() {
			return titre;
		}
	}

	public static final int DLG_OFFSET_W = 150;
	public static final int DLG_OFFSET_H = 50;
	/**
	 * Id given to the Details button of ERROR_DETAIL; callback routes it to showDetails instead of
	 * passing it to the superclass.
	 */
	private static final int DETAIL = 201;
	private Image image;
	private Label imageLabel;
	private Text messageLabel;
	private StyledText messageLabel2;
	private String titre;
	private MessageType type;
	private String message = "test";
	private String message2 = "testqss";

	private int textStyle = SWT.NONE;

	/**
	 * A value of -1 or any non-positive value keeps the width picked from the type; a positive
	 * value replaces it in both createContents and resizeDlg.
	 */
	int len = -1;

	/**
	 * Opens one dialog per MessageType in turn, prints the code returned by open, then disposes
	 * that dialog's shell before the next.
	 */
	public static void main(String[] args) {
		for (MessageType type : MessageType.values()) {
			Shell shell = new Shell();
			DialogMessage ld = new DialogMessage(shell, type,
					"test:" + type.toString(),
					"ferlfe\nge\\ghrfgtrezg\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\nferlfe\nge\\ghrfgtdher\negrezg\nt\\brtheth\n");
			int r = ld.open();
			Console.printTest(Integer.toString(r));
			shell.dispose();
		}
	}

	public void setTitre(String string) {
		this.titre = string;
	}

	public void setTextStyle(int style) {
		this.textStyle = style;
	}

	public DialogMessage(Shell parent, MessageType style, String messagein) {
		this(parent, style, messagein, null);
	}

	public DialogMessage(Shell parent, MessageType style, String messagein,
			String messagein2) {
		super(parent, SWT.APPLICATION_MODAL | SWT.MIN | SWT.TITLE | SWT.RESIZE);
		this.useStatusBar = false;
		this.message = messagein;
		this.message2 = messagein2;
		// A null second message becomes empty so every StringUtils.isEmpty check treats it as
		// absent.
		if (message2 == null) {
			message2 = "";
		}
		this.type = style;
		this.titre = style.getTitre();
		this.image = DialogUtil.getSWTImage(style.getIcone());
	}

	public void setLen(int len) {
		this.len = len;
	}

	/**
	 * Only DETAIL is handled here; every other id goes to the superclass handling.
	 */
	@Override
	public void callback(int id) {
		switch (id) {
		case DETAIL:
			showDetails();
			break;

		default:
			super.callback(id);
			break;
		}
	}

	public void showDetails() {

	}

	@Override
	protected void createContents() {
		try {
			super.createContents();
			// The shell is packed to its content only when there is no second message; with a
			// detail area the size set during layout is kept.
			boolean b = StringUtils.isEmpty(message2);
			if (b) {
				shell.pack();
			}
		} catch (Exception e) {
			ExceptionMelmevan.TODO(e);
		}
	}

	@Override
	protected void createContents(Composite parents) {
		boolean b = !StringUtils.isEmpty(message2);
		int l = 350;
		// Width example: ENREGISTRER gives 450, DROITAMOOUVERT gives 500, any other type 350;
		// after setLen(600) every type gets 600.
		if (type == MessageType.ENREGISTRER) {
			l = 450;
		}
		if (type == MessageType.ENREGISTRER2) {
			l = 500;
		}
		if (type == MessageType.DROITAMOFERME
				|| type == MessageType.DROITAMOOUVERT) {
			l = 500;
		}
		l = len > 0 ? len : l;

		shell.setSize(l, 200);

		if (this.titre != null) {
			shell.setText(this.titre);
		}

		parents.setLayout(new FormLayout());
		imageLabel = new Label(parents, SWT.NONE);
		imageLabel.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		if (image != null) {
			image.setBackground(imageLabel.getBackground());
		}
		imageLabel.setImage(image);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 10);
		fd.top = new FormAttachment(0, 5);
		// Without a second message the icon is stretched from top to bottom of the parent.
		if (!b) {
			fd.bottom = new FormAttachment(100, -5);
		}
		imageLabel.setLayoutData(fd);

		messageLabel = new Text(parents, this.textStyle);
		messageLabel.setEditable(false);
		messageLabel.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		messageLabel.setText(message);
		FormData fd1 = new FormData();

		fd1.left = new FormAttachment(imageLabel, 10);
		fd1.right = new FormAttachment(100, -5);
		if (b) {
			fd1.top = new FormAttachment(0, 5);
		} else {
			// Single message case: the text sits in a 30 pixel band centred vertically, from 15
			// above to 15 below the middle.
			fd1.top = new FormAttachment(50, -15);
			fd1.bottom = new FormAttachment(50, 15);
		}
		messageLabel.setLayoutData(fd1);

		if (b) {
			messageLabel2 = new StyledText(parents, SWT.WRAP | SWT.READ_ONLY
					| SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			messageLabel2.setEditable(false);
			messageLabel2.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			messageLabel2.setText(message2);
			FormData fd2 = new FormData();

			fd2.left = new FormAttachment(imageLabel, 10);
			// The second text hangs under the main text and reaches the bottom edge, so it takes
			// all remaining height and scrolls within it.
			fd2.top = new FormAttachment(messageLabel, 5);
			fd2.bottom = new FormAttachment(100, -5);
			fd2.right = new FormAttachment(100, -5);
			messageLabel2.setLayoutData(fd2);
		}
		if (!b) {
			composite.pack();
		}
	}

	@Override
	protected void createButtonsBar(Composite p) {
		Button b = null;
		// Each button is created with an SWT constant tied to it; only the first button is kept in
		// b, to size the button composite. ENVOITEST and ERROR_RETRY skip resizeCompositeButton
		// and keep the size from layoutButton and pack.
		switch (type) {
		case ERROR:
		case INFORMATION:
			createButtonOk(p);
			break;
		case POSTFSE:
		case IMPRESSION:
			b = createButton(p, "Fermer", SWT.OK);
			createButton(p, "Ne pas Fermer", SWT.CANCEL);
			resizeCompositeButton(p, b, 320, 25);
			break;
		case QUESTION:
			b = createButton(p, "Oui", SWT.YES);
			createButton(p, "Non", SWT.NO);
			resizeCompositeButton(p, b, 320, 25);
			break;
		case QUESTION12:
			b = createButton(p, "1", SWT.YES);
			createButton(p, "2", SWT.NO);
			resizeCompositeButton(p, b, 320, 25);
			break;
		case ENREGISTRER:
			b = createButton(p, "Enregistrer", SWT.YES);
			createButton(p, "Supprimer", SWT.NO);
			createButton(p, "Annuler", SWT.CANCEL);
			resizeCompositeButton(p, b, 420, 25);
			break;
		case ENREGISTRER2:
			b = createButton(p, "Enregistrer", SWT.SAVE);
			createButton(p, "Ne pas Enregistrer", SWT.ABORT);
			createButton(p, "Supprimer", SWT.NO);
			createButton(p, "Annuler", SWT.CANCEL);
			resizeCompositeButton(p, b, 550, 25);
			break;
		case ENVOITEST:
			b = createButton(p, "Verifier", SWT.RETRY);
			createButton(p, "Ne pas vérifier", SWT.NO);
			createButton(p, "Abandon", SWT.ABORT);
			break;
		case DROITAMOOUVERT:
			b = createButton(p, "Accéder au service", SWT.OK);
			createButton(p, "Annuler", SWT.CANCEL);
			resizeCompositeButton(p, b, 550, 25);
			break;
		case DROITAMOFERME:
			b = createButton(p, "Accéder au service", SWT.OK);
			createButton(p, "Mise à jour", SWT.CANCEL);
			resizeCompositeButton(p, b, 550, 25);
			break;
		case ERROR_RETRY:
			b = createButton(p, "Réessayer", SWT.OK);
			createButton(p, "Abandon", SWT.CANCEL);
			break;
		case ERROR_DETAIL:
			// Details goes through createButtonCallBack, so pressing it runs callback(DETAIL) and
			// does not use a close code.
			b = createButtonOk(p);
			createButtonCallBack(p, "Details", DETAIL);
			break;

		default:
			break;
		}
		layoutButton();
		p.pack();
	}

	@Override
	public void resizeDlg() {
		// Here ENREGISTRER2 and both DROITAMO types get 550, while createContents gave them 500;
		// the size from ResizeUtil.resizeDlg is what the shell ends with.
		Button btn = getBtnUnit();
		boolean b = !StringUtils.isEmpty(message2);
		int l = 350;
		int h = 200;
		int offset_h = DLG_OFFSET_H;

		if (type == MessageType.ENREGISTRER) {
			l = 450;
		}
		if (type == MessageType.ENREGISTRER2) {
			l = 550;
		}
		if (type == MessageType.DROITAMOFERME
				|| type == MessageType.DROITAMOOUVERT) {
			l = 550;
		}
		l = len > 0 ? len : l;
		// A minimum size is set only when the detail area exists, so the window cannot be shrunk
		// below l by h.
		if (b) {
			shell.setMinimumSize(l, h);
		}
		shell.setSize(ResizeUtil.resizeDlg(btn, l, h, DLG_OFFSET_W, offset_h));
	}

	/**
	 * Sizes the button composite from button b, using the requested width and height and the class
	 * offsets.
	 */
	private void resizeCompositeButton(Composite p, Button b, int w, int h) {
		p.setSize(ResizeUtil.resizeDlg(b, w, h, DLG_OFFSET_W, DLG_OFFSET_H));
	}

	@Deprecated
	protected Button createButtonSize(Composite p, String name, int size,
			final int code) {
		// The button is added to lstButton and its selection closes the dialog with the given
		// code; size is not read.
		Button b = new Button(p, SWT.NONE);
		b.setText(name);
		lstButton.add(b);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close(code);
			}
		});
		return b;
	}

	/**
	 * Unlike createButtonSize, selection calls callback with i and leaves the dialog open unless
	 * callback closes it.
	 */
	private Button createButtonCallBack(Composite p, String name, final int i) {
		Button b = new Button(p, SWT.NONE);
		b.setText(name);
		lstButton.add(b);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				callback(i);
			}
		});
		return b;
	}

}
