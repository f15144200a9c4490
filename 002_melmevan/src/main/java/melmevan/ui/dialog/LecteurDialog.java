package melmevan.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Choix du lecteur et saisie du code porteur avant une lecture de carte. open rend la main quand
 * la fenêtre est fermée ; getResult vaut alors OK (1), PAS_DE_LECTURE ou ANNULER.
 */
public class LecteurDialog extends Dialog {

	public static final int ANNULER = 0;
	public static final int OK = 1;
	public static final int PAS_DE_LECTURE = 2;
	/** Longueur du code porteur. */
	public static final int LONGUEUR_CODE = 4;

	private final int nbLecteurs;
	private boolean askLecteur = true;
	private boolean askCode = true;
	private boolean buttonPasDeLecture = true;
	private int defaultIndex = 0;

	private int result = ANNULER;
	private int lecteur = 0;
	private String code = "";

	private Shell shell;
	private Combo combo;
	private Text text;
	private Button ok;

	/**
	 * @param nbLecteurs les lecteurs proposés sont numérotés de 1 à nbLecteurs
	 */
	public LecteurDialog(Shell parent, int nbLecteurs, int style) {
		super(parent, style);
		this.nbLecteurs = nbLecteurs;
		setText("Lecteur");
	}

	/** Ce que la fenêtre demande : le lecteur, le code porteur. */
	public void setInputs(boolean askLecteur, boolean askCode) {
		this.askLecteur = askLecteur;
		this.askCode = askCode;
	}

	/** Montre le bouton "Pas de lecture" (montré par défaut). */
	public void setButtonPasDeLecture(boolean show) {
		this.buttonPasDeLecture = show;
	}

	/** @param index rang du lecteur proposé d'abord (0 pour le lecteur 1) */
	public void setDefaultIndex(int index) {
		this.defaultIndex = index;
	}

	public int open() {
		createContents();
		shell.pack();
		Rectangle r = shell.getDisplay().getPrimaryMonitor().getBounds();
		shell.setLocation(r.x + (r.width - shell.getSize().x) / 2, r.y + (r.height - shell.getSize().y) / 2);
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		if (askLecteur) {
			new Label(shell, SWT.NONE).setText("Lecteur :");
			combo = new Combo(shell, SWT.READ_ONLY);
			for (int i = 1; i <= nbLecteurs; i++)
				combo.add("Lecteur " + i);
			if (nbLecteurs > 0)
				combo.select(Math.max(0, Math.min(defaultIndex, nbLecteurs - 1)));
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		if (askCode) {
			new Label(shell, SWT.NONE).setText("Code porteur :");
			text = new Text(shell, SWT.BORDER | SWT.PASSWORD);
			text.setTextLimit(LONGUEUR_CODE);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.widthHint = 120;
			text.setLayoutData(gd);
			// Digits only; OK waits for a full code.
			text.addVerifyListener(e -> e.doit = e.text.chars().allMatch(Character::isDigit));
			text.addModifyListener(e -> ok.setEnabled(text.getText().length() == LONGUEUR_CODE));
		}

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		buttons.setLayout(new GridLayout(buttonPasDeLecture ? 3 : 2, true));
		ok = button(buttons, "OK", OK);
		ok.setEnabled(!askCode && (!askLecteur || nbLecteurs > 0));
		if (buttonPasDeLecture)
			button(buttons, "Pas de lecture", PAS_DE_LECTURE);
		button(buttons, "Annuler", ANNULER);
		shell.setDefaultButton(ok);
		if (text != null)
			text.setFocus();
	}

	private Button button(Composite parent, String label, final int value) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(label);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		b.addListener(SWT.Selection, e -> close(value));
		return b;
	}

	private void close(int value) {
		result = value;
		if (value == OK) {
			if (combo != null)
				lecteur = combo.getSelectionIndex() + 1;
			if (text != null)
				code = text.getText();
		}
		shell.close();
	}

	public int getResult() {
		return result;
	}

	/** @return le numéro du lecteur choisi (à partir de 1), 0 sans choix */
	public int getLecteur() {
		return lecteur;
	}

	public String getCode() {
		return code;
	}
}
