/*
 * Builds a modal message dialog whose icon, shell title and buttons all come from one MessageType
 * constant. The constructor resolves the type's title and SWT system icon, and turns a missing
 * second message into an empty string. createContents(Composite) then lays out the icon and the
 * main message, plus a scrollable read-only area below them, but only when a second message is
 * present. createButtonsBar picks the buttons and the SWT code each one returns, then sizes the
 * bar. Whether the second message is empty drives most layout choices: with no second message the
 * single line is centred and the shell is packed, and with one the shell gets a minimum size.
 */
package com.renrovan.swt.dialog;

import melmevan.ui.dialog.ResizeUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DialogMessage extends BasicDialog {
	/**
	 * Horizontal and vertical offsets passed to ResizeUtil.resizeDlg and resizeBounds when the
	 * button bar and the dialog are sized.
	 */
	public static final int DLG_OFFSET_W=150;
	public static final int DLG_OFFSET_H=10;

	/**
	 * Opens one dialog per MessageType in turn, each on its own throwaway shell, which is disposed
	 * once open(true) returns.
	 */
	public static void main(String[] args) {
		for (MessageType type : MessageType.values()) {
			Shell shell = new Shell();
			DialogMessage ld = new DialogMessage(shell,type, "test:"+type.toString(), "Text message\n");

			ld.open(true);
			shell.dispose();
			
		}
		
	}

	/**
	 * Each constant pairs an SWT system icon id with a default shell title. Several constants
	 * share the same icon and title and differ only in the buttons createButtonsBar gives them.
	 */
	public enum MessageType {
		ERROR(SWT.ICON_ERROR,"Erreur"),
		
		WARNING(SWT.ICON_WARNING, "Avertissement"),
		WARNING_YESNO(SWT.ICON_WARNING, "Avertissement"),

		INFORMATION(SWT.ICON_INFORMATION, "Information"),
		POSTFSE(SWT.ICON_INFORMATION, "S\u00e9curisation"),
		IMPRESSION(SWT.ICON_INFORMATION, "Impression"),

		QUESTION(SWT.ICON_QUESTION, "Question"),

		QUESTION12(SWT.ICON_QUESTION, "Question"),
		ENREGISTRER(SWT.ICON_QUESTION, "Enregistrer"),
		ENREGISTRER2(SWT.ICON_QUESTION, "Enregistrer"),
		ENVOITEST(SWT.ICON_INFORMATION, "V\u00e9rification");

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

	private Label imageLabel;
	private Text messageLabel;
	private StyledText messageLabel2;
	private String message = "test";
	private String message2 = "testqss";
	private Image image;
	private MessageType type;
	private String titre;

	/**
	 * Replaces the title taken from the MessageType. It reaches the shell only inside
	 * createContents(Composite), so it has an effect only if called before that runs.
	 */
	public void setTitre(String title) {
		titre = title;
		
	}
	
	public DialogMessage(Shell parent, MessageType style, String messagein) {
		this(parent, style, messagein, null);
	}
	/**
	 * A null second message becomes an empty string, so the rest of the class can test for its
	 * absence by length.
	 */
	public DialogMessage(Shell parent, MessageType style, String messagein,
			String messagein2) {
		super(parent, "", SWT.APPLICATION_MODAL | SWT.TITLE | SWT.MIN | SWT.RESIZE);
		useStatusBar = false;
		message = messagein;
		message2 = messagein2;
		if (message2 == null) {
			message2 = "";
		}
		type = style;
		titre = style.getTitre();
		// The icon comes from DialogUtil.getSWTImage, which reads the display's system image
		// through syncExec.
		image = DialogUtil.getSWTImage(style.getIcone());
	}

	protected void createContents() {
		try {
			super.createContents();
			// With no second message, the shell is packed to its preferred size after the base
			// class has built the contents.
			boolean b = message2 == null || message2.length() == 0;
			if (b)
				this.getShell().pack();
		} catch (Exception e) {
			// Any failure while the contents are built is rethrown unchecked, with the original
			// exception as its cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * ResizeUtil works out a size from the reference button, the requested width and height and
	 * the class offsets, and the bar composite is set to exactly that size.
	 */
	private void resizeCompositeButton(Composite parent, Button button, int width, int height) {
		Point size = ResizeUtil.resizeDlg(button,width,height,DLG_OFFSET_W,DLG_OFFSET_H);
		parent.setSize(size);
	}
	/**
	 * Save types get wider shells, 450 for ENREGISTRER and 550 for ENREGISTRER2, and their bars
	 * hold three and four buttons. A minimum size is set only when a second message is shown.
	 */
	public void resizeDlg() {
		boolean b = message2 != null && message2.length() != 0;
		int iWidth = 350;
		int iHeight = 200;
		if(type == MessageType.ENREGISTRER)
			iWidth = 450;
		if(type == MessageType.ENREGISTRER2)
			iWidth = 550;
		
		if (b)
			this.getShell().setMinimumSize(iWidth, iHeight);
		resizeBounds(iWidth, iHeight,DLG_OFFSET_W,DLG_OFFSET_H);
		resizeBounds(iWidth, iHeight,DLG_OFFSET_W,DLG_OFFSET_H);
	}
	
	/**
	 * Example: an ENREGISTRER2 dialog with a second message starts at 500 by 100, and its minimum
	 * is then raised to 500 by 200, which leaves room for the scrollable area.
	 */
	protected void createContents(Composite parents) {
		boolean b = message2 != null && message2.length() != 0;
		int iWidth = 350;
		int iHeight = 100;
		
		if(type == MessageType.ENREGISTRER)
			iWidth = 450;
		if(type == MessageType.ENREGISTRER2)
			iWidth = 500;
		getShell().setSize(iWidth, iHeight);
		if (titre != null) {
			getShell().setText(titre);

		}

		if (b)
			this.getShell().setMinimumSize(iWidth, 200);
		FormLayout fl = new FormLayout();
		
		parents.setLayout(fl);
		imageLabel = new Label(parents, SWT.NONE);
		imageLabel.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		if (image != null)
			image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 10);
		fd.top = new FormAttachment(0, 5);
		// Without a second message the icon stretches to 5 pixels above the bottom edge; otherwise
		// it stays anchored only at the top, beside the first line.
		if (!b) {
			fd.bottom = new FormAttachment(100, -5);
		}
		imageLabel.setLayoutData(fd);
		
		messageLabel = new Text(parents, SWT.NONE);
		messageLabel.setEditable(false);
		messageLabel.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
		messageLabel.setText(message);
		FormData fd1 = new FormData();
		fd1.left = new FormAttachment(imageLabel, 10);
		fd1.right = new FormAttachment(100, -5);
		if (b) {
			fd1.top = new FormAttachment(0, 5);
		} else {
			// The text gets a 30-pixel band from the midpoint minus 15 to the midpoint plus 15,
			// which keeps a lone message vertically centred whatever the shell height.
			fd1.top = new FormAttachment(50, -15);
			fd1.bottom = new FormAttachment(50, 15);
		}
		messageLabel.setLayoutData(fd1);

		if (b) {
			messageLabel2 = new StyledText(parents, SWT.BORDER | SWT.MULTI
					| SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
			messageLabel2.setEditable(false);
			messageLabel2.setBackground(DialogUtil.getColor(DialogUtil.BLANC));
			messageLabel2.setText(message2);

			FormData fd2 = new FormData();
			fd2.left = new FormAttachment(imageLabel, 10);
			// The second area hangs 5 pixels below the first message and fills the rest of the
			// space to the bottom and right edges, scrolling when its text overflows.
			fd2.top = new FormAttachment(messageLabel, 5);
			fd2.bottom = new FormAttachment(100, -5);
			fd2.right = new FormAttachment(100, -5);
			messageLabel2.setLayoutData(fd2);
		}
		// Packs the base class composite only in the single-message case, matching the shell pack
		// done in createContents().
		if (!b) {
			composite.pack();
		}

	}

	@Override
	protected void createButtonsBar(Composite parent) {

		// b holds the first button, which resizeCompositeButton uses as its size reference. The
		// OK-only cases and ENVOITEST never call that resize.
		Button b = null;
		// The buttons return SWT codes such as YES, NO, OK, CANCEL, RETRY, ABORT and SAVE.
		switch (type) {
		case QUESTION:
		case WARNING_YESNO:
			b = createButton(parent, "Oui", SWT.YES);
			createButton(parent, "Non", SWT.NO);
			resizeCompositeButton(parent, b,320,25);
			break;
		case QUESTION12:
			b = createButton(parent, "1", SWT.YES);
			createButton(parent, "2", SWT.NO);
			resizeCompositeButton(parent, b,320,25);
			break;
		case ENREGISTRER:
			b = createButton(parent, "Enregistrer", SWT.YES);
			createButton(parent, "Supprimer", SWT.NO);
			createButton(parent, "Annuler", SWT.CANCEL);
			resizeCompositeButton(parent, b,420,25);
			break;
		case ENREGISTRER2:
			b = createButton(parent, "Enregistrer", SWT.SAVE);
			createButton(parent, "Ne pas Enregistrer", SWT.ABORT);
			createButton(parent, "Supprimer", SWT.NO);
			createButton(parent, "Annuler", SWT.CANCEL);
			resizeCompositeButton(parent, b,550,25);
			break;
		case INFORMATION:
		case ERROR:
		case WARNING:
			createButtonOk(parent);
			break;
		case POSTFSE:
		case IMPRESSION:
			b = createButton(parent, "Fermer", SWT.OK);
			createButton(parent, "Ne pas Fermer", SWT.CANCEL);
			resizeCompositeButton(parent, b,320,25);
			break;
			
		case ENVOITEST:
			b = createButton(parent, "Verifier", SWT.RETRY);
			createButton(parent, "Ne pas v\u00e9rifier", SWT.NO);
			createButton(parent, "Abandon", SWT.ABORT);
			break;
			
		default:
			break;

		}
		// layoutButton and pack run for every type, including the default branch that adds no
		// buttons.
		layoutButton();
		parent.pack();
	}

	@Override
	public void bindValues() {

	}

	@Override
	protected void initValues() {

	}
}
