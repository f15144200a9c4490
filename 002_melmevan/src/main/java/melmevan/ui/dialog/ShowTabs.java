/*
 * Tabbed dialog in which each tab holds one read-only multiline text. Subclasses give the titles
 * through getItemTitles and each tab's text through getText, read by index in one loop, so
 * getText(i) must match titles[i]. The window carries only an OK button and no status bar.
 */
package melmevan.ui.dialog;

import melmevan.document.IDocument;
import melmevan.widget.DialogNotification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Fenêtre à onglets : un onglet par titre, chacun un texte en lecture seule.
 */
public abstract class ShowTabs extends DialogNotification<IDocument> {

	public ShowTabs(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
		useStatusBar = false;
	}

	public abstract String[] getItemTitles();

	/**
	 * Texte de l'onglet item ; null donne un onglet vide.
	 */
	public abstract String getText(int item);

	@Override
	protected void createContents(Composite p) {
		TabFolder folder = new TabFolder(p, SWT.NONE);
		// Attached at 0% and 100% on all four sides so the tab folder fills its parent, which
		// assumes the parent composite uses a FormLayout.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		folder.setLayoutData(fd);
		String[] titres = getItemTitles();
		for (int i = 0; i < titres.length; i++) {
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(titres[i]);
			// Each tab gets its own Composite with a FillLayout so the text control fills the tab
			// and scrolls inside it.
			Composite c = new Composite(folder, SWT.NONE);
			c.setLayout(new FillLayout());
			Text text = new Text(c, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			String s = getText(i);
			text.setText(s == null ? "" : s);
			item.setControl(c);
		}
	}

	@Override
	protected void createButtonsBar(Composite p) {
		createButtonOk(p);
		layoutButton();
	}

	@Override
	public void resizeDlg() {
		resizeBounds(600, 400, 150, 100);
	}
}
