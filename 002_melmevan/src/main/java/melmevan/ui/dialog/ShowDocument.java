/*
 * Shows an IDocument as an expandable SWT tree whose rows carry an id, a type, two value columns,
 * a validity state, an enabled flag and a visible flag. The document comes from the IGetDocument
 * callback given to setWindows, which must be set before open or the tree stays empty. open builds
 * the shell and the tree through createContents, then init walks the document recursively. Each
 * document row gets its values first, then its named sub-documents, then its list children. Rows
 * are coloured by validity, and inactive or hidden widgets are shown in blue; the Refresh button
 * empties the tree and runs init again.
 */
package melmevan.ui.dialog;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.element.IValue;
import melmevan.ui.callback.IGetDocument;
import melmevan.util.uid.IUid;
import melmevan.widget.DialogNotification;
import melmevan.widget.ShellNotification;
import melmevan.widget.label.IWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class ShowDocument extends DialogNotification<IDocument> {
	/**
	 * Standalone launcher with no callback set, so init adds no root and the dialog opens with an
	 * empty tree.
	 */
	public static void main(String[] args) {
		try {
			Shell shell = new Shell();
			ShowDocument dialog = new ShowDocument(shell);
			int result = dialog.open();
			Console.printTest(Integer.toString(result));
			shell.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// CONSTANTE

	private static final int WIDTH_COL_VALUE = 80;

	private Tree tree;
	private IDocument document;
	/**
	 * Read again on every init, so Refresh shows whatever document the callback returns at that
	 * moment.
	 */
	private IGetDocument mainWindows;

	private TreeColumn tblclmnNewColumn;
	private TreeColumn tblclmnNewColumn_2;
	private TreeColumn tblclmnNewColumn_1;
	private TreeColumn tblclmnNewColumn_5;
	private TreeColumn tblclmnNewColumn_4;
	private TreeColumn tblclmnNewColumn_6;
	private TreeColumn tblclmnNewColumn_2b;

	// CONSTRUSTEUR
	public ShowDocument(Shell parent) {
		super(parent, SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX
				| SWT.RESIZE);

		setText("Document");
	}

	// **********
	// *METHODE *
	// **********
	@Override
	protected void init() {
		// clearAll only resets item contents and does not remove items, so the Refresh handler
		// calls removeAll before init to avoid a second root row.
		tree.clearAll(true);

		if (mainWindows != null) {
			document = mainWindows.getDocument();
			if (document != null) {
				TreeItem item = new TreeItem(tree, SWT.NONE);
				recursionDocument(item, document);
			}
		}

		// Packing sizes each column to its content, which replaces the widths set in
		// createContents.
		for (TreeColumn tc : tree.getColumns()) {
			tc.pack();
		}
	}

	@Override
	public int open() {
		shell = new ShellNotification<IDocument>(getParent(), getStyle());
		shell.setDescription(getDescription());
		shell.setText(getText());

		shell.setLayout(new FormLayout());

		// The tree must exist before init fills it, so createContents has to run first.
		createContents();
		init();

		Display display = getParent().getDisplay();
		// There is no event loop here, so open returns as soon as the shell is shown and gives
		// back the current value of result.
		display.readAndDispatch();
		shell.open();
		shell.layout();

		return result;
	}

	/**
	 * A null doc returns early and leaves the row blank; otherwise each recursive call can add
	 * deeper levels under the child row it was given.
	 */
	private void recursionDocument(TreeItem item, IDocument doc) {

		if (doc == null) {
			return;
		}
		item.setText(0, "=>" + doc.getName().getUid());
		item.setText(1, "Composite");
		Etat t = doc.valid();
		item.setText(4, t.name());
		switchEtat(t, item);
		// The enabled column is left empty when the document has no notification.
		if (doc.getNotification() != null) {
			if (doc.getNotification().isEnabled()) {
				item.setText(5, "true");
			} else {
				item.setText(5, "false");
			}
		}

		// Keys that have a widget are filled by initItemWidget; the rest are shown as metadata,
		// truncated to 40 characters. A null value shows as "null" because String.valueOf turns it
		// into that text before split sees it.
		for (IUid key : doc.keySetValue()) {
			TreeItem subItem = new TreeItem(item, SWT.NONE);
			IValue w = doc.getWidget(key);
			if (w != null) {
				initItemWidget(subItem, key, w, doc);
			} else {
				subItem.setText(0, key.getUid());
				subItem.setText(1, "MetaData");
				subItem.setText(2,
						split(String.valueOf(doc.getValue(key)), 40));
			}
		}
		for (IUid.DocUID docUid : doc.keySetDocument()) {
			TreeItem subItem = new TreeItem(item, SWT.NONE);
			recursionDocument(subItem, doc.getDocument(docUid));
		}
		int i;
		// Liste des documents
		if (doc.listSize() != 0) {
			i = 0;

			for (IDocument child : doc.getList()) {
				i++;

				TreeItem subItem = new TreeItem(item, SWT.NONE);
				// Recursion runs first, then "List" overwrites the "Composite" type and column 2
				// gets the 1-based position, so the third child shows "List" and "3".
				recursionDocument(subItem, child);
				subItem.setText(1, "List");
				subItem.setText(2, Integer.toString(i));
			}

		}
		item.setExpanded(true);

	}

	private void initItemWidget(TreeItem item, IUid uid, IValue w,
			IDocument doc) {
		if (uid != null && uid.getUid() != null) {
			item.setText(0, uid.getUid());
		} else {
			item.setText(0, "!!null");
		}
		item.setText(1, "Widget " + w.getClass().getSimpleName());

		// Protected values are masked in both value columns.
		if (w.isProtected()) {
			item.setText(2, "********");
			item.setText(3, "********");
		} else {
			String texte = w.getCurrentValue();
			// split keeps only the first 80 characters, so a 100-character value shows its first
			// 80.
			item.setText(2, split(texte, WIDTH_COL_VALUE));
			item.setText(3, "");
			// The second value column shows the widget's value under its formatter id, and stays
			// blank when there is no id or no value.
			if (w.getUid() != null) {
				String id = w.getUid().getFormatterID();
				if (id != null) {
					Object o = w.getCurrentValue(id);
					if (o != null) {
						item.setText(3, o.toString());
					}
				}
			}

		}

		// valide
		Etat t = w.isValid();
		// A null state shows "----", and switchEtat later leaves such a row uncoloured.
		if (t != null) {
			item.setText(4, t.name());
		} else {
			item.setText(4, "----");
		}

		// actif
		boolean b = true;
		if (w instanceof IWidget) {
			b = ((IWidget<?>) w).isEnabledWidget();
			// A hidden widget leaves the enabled column empty and counts as inactive for
			// colouring.
			if (((IWidget<?>) w).getVisible()) {
				item.setText(5, Boolean.toString(b));
				item.setText(6, "true");
			} else {

				item.setText(6, "false");
				b = false;
			}
		} else {
			b = w.isActivation().actif();
			item.setText(5, Boolean.toString(b));
		}

		// For inactive or hidden rows, blue replaces the validity colour.
		if (b) {
			switchEtat(t, item);
		} else {
			item.setForeground(DialogUtil.getColor(DialogUtil.BLEU));
		}
	}

	/**
	 * FAUX and FORCAGE both give red; any state not listed keeps the default colour.
	 */
	private void switchEtat(Etat t, TreeItem item) {
		if (t != null) {
			switch (t) {
			case VALID:
				item.setForeground(DialogUtil.getColor(DialogUtil.VERT2));
				break;
			case FAUX:
			case FORCAGE:
				item.setForeground(DialogUtil.getColor(DialogUtil.ROUGE));
				break;
			case INCOMPLET:
				item.setForeground(DialogUtil.getColor(DialogUtil.ORANGE2));
				break;
			case ATTENTE:
				item.setForeground(DialogUtil.getColor(DialogUtil.ORANGE3));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns "" for null; text of maxLength characters or more is cut to its first maxLength
	 * characters.
	 */
	protected String split(String texte, int maxLength) {
		if (texte == null) {
			return "";

		} else if (texte.length() < maxLength) {
			return texte;
		} else {
			return texte.substring(0, maxLength);
		}
	}

	@Override
	protected void createContents(Composite parents) {

		shell.setMinimumSize(300, 250);
		shell.setSize(550, 350);
		parents.setLayout(new GridLayout());

		tree = new Tree(parents, SWT.BORDER | SWT.FULL_SELECTION);

		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		tree.setHeaderVisible(true);

		// Creation order fixes the column indices used by setText: 0 Source/ID, 1 Type, 2 Valeur,
		// 3 Valeur2, 4 Valide, 5 Enable, 6 Visible. Note that field _6 is index 5 and field _5 is
		// index 6.
		tblclmnNewColumn = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn.setWidth(150);
		tblclmnNewColumn.setText("Source/ID");

		tblclmnNewColumn_1 = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn_1.setWidth(170);
		tblclmnNewColumn_1.setText("Type");

		tblclmnNewColumn_2 = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn_2.setWidth(150);
		tblclmnNewColumn_2.setText("Valeur");

		tblclmnNewColumn_2b = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn_2b.setWidth(150);
		tblclmnNewColumn_2b.setText("Valeur2");

		tblclmnNewColumn_4 = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn_4.setWidth(50);
		tblclmnNewColumn_4.setText("Valide");

		tblclmnNewColumn_6 = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn_6.setWidth(50);
		tblclmnNewColumn_6.setText("Enable");

		tblclmnNewColumn_5 = new TreeColumn(tree, SWT.NONE);
		tblclmnNewColumn_5.setWidth(50);
		tblclmnNewColumn_5.setText("Visible");

		tree.layout();
		parents.layout();
		parents.pack();
	}

	@Override
	protected void createButtonsBar(Composite p) {
		createButton(p, "Refresh").addSelectionListener(new AdapterRefresh());
		createButtonOk(p);
		layoutButton();
	}

	public void setWindows(IGetDocument windows) {
		mainWindows = windows;
	}

	private final class AdapterRefresh extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Existing rows are removed first so that init rebuilds the tree instead of adding to
			// it.
			tree.removeAll();
			init();
		}
	}

	@Override
	public void dispose() {
		// Any exception from releasing the tree is caught, so super.dispose still runs.
		try {
			tree.clearAll(true);
			tree.dispose();

		} catch (Exception e) {
			// errors while releasing the tree are ignored
		}
		super.dispose();
	}

}
