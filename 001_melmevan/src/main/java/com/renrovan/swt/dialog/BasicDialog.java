package com.renrovan.swt.dialog;

import melmevan.widget.DialogNotification;
import melmevan.ui.dialog.ResizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Boite de dialogue : une zone de contenu, une barre de boutons en bas à droite et une barre
 * d'état. open construit la fenêtre (createContents, initValues, bindValues), l'affiche et rend le
 * code du bouton qui l'a fermée (SWT.CANCEL quand elle est fermée par sa barre de titre).
 */
public abstract class BasicDialog {
	protected static final int OFFSET = 5;

	private final Shell parent;
	private final int style;
	private String text;
	protected Shell shell;
	protected Composite composite;
	protected Composite buttonBar;
	protected Label statusBar;
	protected boolean useStatusBar = true;
	protected Button btnOK;
	protected List<Button> lstButton = new ArrayList<>();
	protected int result = SWT.CANCEL;
	private boolean centerParent;

	public BasicDialog(Shell parent, String text, int style) {
		this.parent = parent;
		this.text = text;
		this.style = style;
	}

	public Shell getParent() {
		return parent;
	}

	public Shell getShell() {
		return shell;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Vrai : la fenêtre est centrée sur sa fenêtre parente, sinon sur l'écran.
	 */
	public void setCenterParent(boolean centerParent) {
		this.centerParent = centerParent;
	}

	public int open(boolean block) {
		result = SWT.CANCEL;
		lstButton.clear();
		btnOK = null;
		shell = parent == null || parent.isDisposed() ? new Shell(Display.getDefault(), style) : new Shell(parent, style);
		shell.setText(text == null ? "" : text);
		shell.setLayout(new FormLayout());
		createContents();
		initValues();
		bindValues();
		shell.layout(true, true);
		place();
		Display display = shell.getDisplay();
		shell.open();
		if (block) {
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		return result;
	}

	private void place() {
		Rectangle r = centerParent && parent != null && !parent.isDisposed() && parent.isVisible() ? parent.getBounds()
				: shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle s = shell.getBounds();
		shell.setLocation(r.x + (r.width - s.width) / 2, r.y + (r.height - s.height) / 2);
	}

	/**
	 * Barre d'état, barre de boutons et zone de contenu, puis resizeDlg.
	 */
	protected void createContents() {
		if (useStatusBar) {
			statusBar = new Label(shell, SWT.NONE);
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, OFFSET);
			fd.right = new FormAttachment(100, -OFFSET);
			fd.bottom = new FormAttachment(100, -2);
			statusBar.setLayoutData(fd);
		}
		buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayout(new FormLayout());
		FormData fdBar = new FormData();
		fdBar.right = new FormAttachment(100, -OFFSET);
		fdBar.bottom = statusBar == null ? new FormAttachment(100, -OFFSET) : new FormAttachment(statusBar, -2);
		buttonBar.setLayoutData(fdBar);
		composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, OFFSET);
		fd.right = new FormAttachment(100, -OFFSET);
		fd.top = new FormAttachment(0, OFFSET);
		fd.bottom = new FormAttachment(buttonBar, -OFFSET);
		composite.setLayoutData(fd);
		createContents(composite);
		createButtonsBar(buttonBar);
		resizeDlg();
	}

	protected abstract void createContents(Composite parent);

	/**
	 * Par défaut OK et Annuler.
	 */
	protected void createButtonsBar(Composite parent) {
		createButtonOk(parent);
		createButton(parent, "Annuler", SWT.CANCEL);
		layoutButton();
	}

	/**
	 * Taille de la fenêtre une fois le contenu construit ; par défaut celle que le contenu a donnée,
	 * agrandie s'il le faut pour tout montrer.
	 */
	public void resizeDlg() {
		Point p = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point s = shell.getSize();
		shell.setSize(Math.max(s.x, p.x), Math.max(s.y, p.y));
	}

	/**
	 * Taille de base agrandie selon la police (ResizeUtil.resizeDlg sur le premier bouton).
	 */
	public void resizeBounds(int w, int h, int offsetW, int offsetH) {
		shell.setSize(ResizeUtil.resizeDlg(lstButton.isEmpty() ? null : lstButton.get(0), w, h, offsetW, offsetH));
	}

	/**
	 * Bouton qui ferme la fenêtre ; open rend returnCode.
	 */
	public Button createButton(Composite parent, String name, int returnCode) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(name);
		b.addListener(SWT.Selection, e -> close(returnCode));
		lstButton.add(b);
		return b;
	}

	/**
	 * Bouton par défaut "OK", qui appelle okPressed.
	 */
	public Button createButtonOk(Composite parent) {
		btnOK = new Button(parent, SWT.PUSH);
		btnOK.setText("OK");
		btnOK.addListener(SWT.Selection, e -> okPressed());
		lstButton.add(btnOK);
		shell.setDefaultButton(btnOK);
		return btnOK;
	}

	/**
	 * Les boutons sur une ligne, à la largeur du plus large (75 au moins).
	 */
	public void layoutButton() {
		DialogNotification.layoutButtons(lstButton, OFFSET);
	}

	protected void initValues() {
	}

	protected void bindValues() {
	}

	public void okPressed() {
		close(SWT.OK);
	}

	public void close(int code) {
		result = code;
		if (shell != null && !shell.isDisposed())
			shell.dispose();
	}
}
