package melmevan.widget;

import melmevan.document.CallBack;
import melmevan.listener.Etat;
import melmevan.ui.callback.INotificationUI;
import melmevan.ui.dialog.ResizeUtil;
import melmevan.widget.label.IWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Boite de dialogue : une zone de contenu, une barre de boutons et une barre d'état. Le bouton OK
 * suit l'état de validation des widgets de la fenêtre.
 *
 * @param <T> type du document affiché
 */
public abstract class DialogNotification<T> extends Dialog implements CallBack {

	/**
	 * Code de retour de OK (okPressed).
	 */
	public static final int OK = 1;
	/**
	 * Code de retour de Annuler, et de la fermeture par la barre de titre.
	 */
	public static final int ANNULER = 0;
	/**
	 * Identifiants de callback traités ici ; les sous-classes prennent d'autres valeurs.
	 */
	public static final int CALLBACK_OK = 1;
	public static final int CALLBACK_ANNULER = 2;

	protected ShellNotification<T> shell;
	protected Composite composite;
	protected boolean useStatusBar = true;
	protected int offset = 5;
	protected Button btnOK;
	protected List<Button> lstButton = new ArrayList<>();
	protected Etat valide = Etat.VALID;
	protected int result = ANNULER;

	private Composite buttonBar;
	private Label statusBar;
	private final Description description = new Description();

	public DialogNotification(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Cible des notifications : à chaque changement d'un widget, l'état de tous les widgets
	 * actifs de la fenêtre est recalculé et donné à validation(Etat).
	 */
	public class Description implements INotificationUI<T> {

		@Override
		public void notifyUpdate(IWidget<?> source) {
			validAndNotify();
		}

		public Etat validAndNotify() {
			Etat e = Etat.VALID;
			if (shell != null && !shell.isDisposed())
				e = valid(shell, e);
			validation(e);
			return e;
		}

		private Etat valid(Composite parent, Etat e) {
			for (Control c : parent.getChildren()) {
				if (c instanceof IWidget) {
					IWidget<?> w = (IWidget<?>) c;
					if (w.getVisible() && w.isEnabledWidget())
						e = e.pire(w.isValid());
				}
				if (c instanceof Composite)
					e = valid((Composite) c, e);
			}
			return e;
		}
	}

	public Description getDescription() {
		return description;
	}

	public int open() {
		return open(true);
	}

	/**
	 * Construit et affiche la fenêtre ; avec block, attend sa fermeture et rend son code.
	 */
	public int open(boolean block) {
		shell = new ShellNotification<>(getParent(), getStyle());
		shell.setDescription(description);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		createContents();
		init();
		shell.layout(true, true);
		description.validAndNotify();
		shell.open();
		if (block) {
			Display display = getParent().getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		return result;
	}

	/**
	 * Zone de contenu, barre de boutons et barre d'état dans le shell, puis taille (resizeDlg).
	 */
	protected void createContents() {
		if (useStatusBar) {
			statusBar = new Label(shell, SWT.NONE);
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, offset);
			fd.right = new FormAttachment(100, -offset);
			fd.bottom = new FormAttachment(100, -2);
			statusBar.setLayoutData(fd);
		}
		composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayout(new FormLayout());
		FormData fdBar = new FormData();
		fdBar.right = new FormAttachment(100, -offset);
		fdBar.bottom = statusBar == null ? new FormAttachment(100, -offset) : new FormAttachment(statusBar, -2);
		buttonBar.setLayoutData(fdBar);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, offset);
		fd.right = new FormAttachment(100, -offset);
		fd.top = new FormAttachment(0, offset);
		fd.bottom = new FormAttachment(buttonBar, -offset);
		composite.setLayoutData(fd);
		createContents(composite);
		createButtonsBar(buttonBar);
		resizeDlg();
	}

	protected abstract void createContents(Composite parent);

	protected abstract void createButtonsBar(Composite parent);

	/**
	 * Appelé une fois le contenu construit, avant l'affichage.
	 */
	protected void init() {
	}

	/**
	 * Taille de la fenêtre ; par défaut celle donnée par createContents.
	 */
	public void resizeDlg() {
	}

	/**
	 * Taille en nombre de boutons unité (0 : le maximum), bornée par les maximums.
	 */
	public Point resizeCtrl(int nbX, int maxX, int nbY, int maxY) {
		return ResizeUtil.resizeFnc(getBtnUnit(), nbX, maxX, nbY, maxY);
	}

	/**
	 * Taille de base agrandie selon la police (voir ResizeUtil.resizeDlg).
	 */
	public void resizeBounds(int w, int h, int offsetW, int offsetH) {
		shell.setSize(ResizeUtil.resizeDlg(getBtnUnit(), w, h, offsetW, offsetH));
	}

	/**
	 * Le bouton qui sert d'unité de taille : OK, sinon le premier bouton, sinon null.
	 */
	public Button getBtnUnit() {
		if (btnOK != null)
			return btnOK;
		return lstButton.isEmpty() ? null : lstButton.get(0);
	}

	public Button createButtonOk(Composite p) {
		btnOK = createButton(p, "OK");
		btnOK.addListener(SWT.Selection, e -> callback(CALLBACK_OK));
		shell.setDefaultButton(btnOK);
		return btnOK;
	}

	public Button createButtonAnnuler(Composite p) {
		Button b = createButton(p, "Annuler");
		b.addListener(SWT.Selection, e -> callback(CALLBACK_ANNULER));
		return b;
	}

	/**
	 * Bouton sans action, rangé par layoutButton.
	 */
	public Button createButton(Composite p, String name) {
		Button b = new Button(p, SWT.PUSH);
		b.setText(name);
		lstButton.add(b);
		return b;
	}

	/**
	 * Bouton qui ferme la fenêtre avec code.
	 */
	public Button createButton(Composite p, String name, int code) {
		Button b = createButton(p, name);
		b.addListener(SWT.Selection, e -> close(code));
		return b;
	}

	/**
	 * Range les boutons sur une ligne, tous à la largeur du plus large (75 au moins).
	 */
	public void layoutButton() {
		layoutButtons(lstButton, offset);
	}

	/**
	 * Range des boutons sur une ligne, séparés de offset, tous à la largeur du plus large (75 au moins).
	 */
	public static void layoutButtons(Iterable<Button> buttons, int offset) {
		int w = 75;
		for (Button b : buttons)
			w = Math.max(w, b.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		Button prev = null;
		for (Button b : buttons) {
			FormData fd = new FormData();
			fd.left = prev == null ? new FormAttachment(0, 0) : new FormAttachment(prev, offset);
			fd.top = new FormAttachment(0, 0);
			fd.width = w;
			b.setLayoutData(fd);
			prev = b;
		}
	}

	public void close(int code) {
		result = code;
		dispose();
	}

	public void dispose() {
		if (shell != null && !shell.isDisposed())
			shell.dispose();
	}

	@Override
	public void callback(int id) {
		switch (id) {
		case CALLBACK_OK:
			okPressed();
			break;
		case CALLBACK_ANNULER:
			close(ANNULER);
			break;
		default:
			break;
		}
	}

	public void okPressed() {
		close(OK);
	}

	/**
	 * OK n'est permis qu'à l'état VALID ; la barre d'état dit ce qui manque.
	 */
	public void validation(Etat etat) {
		valide = etat;
		if (btnOK != null && !btnOK.isDisposed())
			btnOK.setEnabled(etat == Etat.VALID);
		if (statusBar != null && !statusBar.isDisposed())
			statusBar.setText(etat == Etat.VALID ? "" : etat.isFaux() ? "Saisie incorrecte" : "Saisie incomplète");
	}
}
