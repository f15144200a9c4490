/*
 * Shows a list of IFormatable items in a single-selection table, optionally under a read-only
 * header field, and reports the index of the chosen row. Callers first store rows through setList
 * or addItem (kept as cell-text/tooltip pairs in lstcouple) and the header through setHeader, then
 * open the dialog; createContents builds the widgets from that stored state, so the setters must
 * run before open. okPressed records the selected index, and the static select helper runs the
 * whole sequence on the UI thread and returns that index, or -1. When an old selection is set, its
 * row is preselected and a Désélectionner button closes the dialog with code 3.
 */
package melmevan.ui.dialog;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.util.FormatLigne;
import melmevan.table.util.IFormatable;
import melmevan.ui.listener.validation.ValidationTable;
import melmevan.util.IFormat;
import melmevan.util.couple.Couple;
import melmevan.util.uid.WidgetArgument;
import melmevan.util.uid.WidgetArgument.Type;
import melmevan.widget.DialogNotification;
import melmevan.widget.data.Data;
import melmevan.widget.label.TableWidget;
import melmevan.widget.label.TableWidget.IMenuOpenT;
import melmevan.widget.label.TextLabel;
import melmevan.widget.label.WidgetFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public class SelectionListDialog extends DialogNotification<IDocument> {

	public static final String SELECTION_SITUATION_PS = "Sélection Situation PS";
	public static final String SELECTION_BENEFICIARE = "Sélection Bénéficiaire";
	public static final int DLG_OFFSET_W = 200;
	public static final int DLG_OFFSET_H = 75;

	/**
	 * Manual test entry point: opens an empty dialog and prints its return code.
	 */
	public static void main(String[] args) {
		Shell shell = new Shell();
		SelectionListDialog ld = new SelectionListDialog(shell, SELECTION_SITUATION_PS);
		int r = ld.open();
		Console.printTest(Integer.toString(r));
		shell.dispose();
	}

	/**
	 * Result holder filled inside the syncExec Runnable: v is the selected index, and d is 1 after
	 * OK and -1 otherwise.
	 */
	public static class Value {
		int v;
		int d;

		public int getD() {
			return d;
		}
	}

	/**
	 * Blocks until the dialog closes. An exception while building or opening the dialog is printed
	 * and mapped to -1, the same value a cancel gives.
	 */
	public static int select(final String name, final List<? extends IFormatable> l, final IFormatable header,
			final FormatLigne fheader, final FormatLigne[] fligne, final IMenuOpenT preview) {
		final Value v = new Value();
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {

				try {
					SelectionListDialog selection = new SelectionListDialog(name);
					internalSelect(v, l, name, header, fheader, fligne, preview, selection);
				} catch (Exception e) {
					v.v = -1;
					v.d = -1;
					e.printStackTrace();
				}
			}
		});
		return v.v;
	}

	/**
	 * Header, rows and menu callback must be set before open(), because createContents reads them.
	 * The outcome is written into v, and the returned value is 0 on both paths.
	 */
	public static int internalSelect(final Value v, final List<? extends IFormatable> l, final String name,
			final IFormatable header, final FormatLigne fheader, final FormatLigne[] fligne, final IMenuOpenT preview,
			SelectionListDialog selection) {
		selection.setHeader(header, fheader);
		selection.setList(l, fligne);
		selection.setCallBack(preview);

		if (selection.open() == OK) {

			// selectionItem stays -1 when OK is pressed with no row selected, so v.v can be -1
			// while v.d is 1.
			v.v = selection.getSelectionItem();
			v.d = 1;
			return 0;
		}
		v.v = -1;
		v.d = -1;
		return 0;
	}

	private IMenuOpenT callback = null;
	private TextLabel name;

	private void setCallBack(IMenuOpenT preview) {
		callback = preview;
	}

	/**
	 * Uses a new top-level Shell as parent. The default style is application-modal and resizable,
	 * with a title bar, a minimize button and a close button.
	 */
	public SelectionListDialog(String titre) {
		this(new Shell(), titre, SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
	}

	public SelectionListDialog(String titre, int style) {
		this(new Shell(), titre, style);
	}

	public SelectionListDialog(Shell parent, String titre) {
		this(parent, titre, SWT.APPLICATION_MODAL | SWT.MIN | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
	}

	public SelectionListDialog(Shell parent, String titre, int style) {
		super(parent, style);
		setText(titre);
	}

	private String labelstr1 = null;
	private String labelstr2 = null;
	private String tips;
	private TableWidget list;
	/**
	 * Column headers; read when createContents builds the table.
	 */
	private String[] tablename = new String[0];
	private Button btnDesel;

	/**
	 * When true, createContents adds rows with the read-only flag set. setListNonModifiable sets
	 * it.
	 */
	boolean nonModifiable = false;
	/**
	 * Source items in row order. Only the Iterable overload of setList fills this list, and
	 * createContents matches oldselection against it by index.
	 */
	private ArrayList<IFormatable> lstFormat = new ArrayList<>();

	protected Menu menu;

	public final String getTips() {
		return tips;
	}

	/**
	 * Each format supplies a column name and, for every item, one cell via format(item); each
	 * row's tooltip is item.toDataString(1, true). lstFormat is reset but lstcouple is not, so a
	 * second call appends rows after the existing ones.
	 */
	public void setList(List<? extends IFormatable> l, Iterable<IFormat> fligne) {

		ArrayList<String> tmp = new ArrayList<>();
		// nom des colonnes
		for (IFormat fd : fligne) {
			tmp.add(fd.getName());
		}
		setTableName(tmp.toArray(new String[tmp.size()]));
		lstFormat.clear();

		for (int i = 0; i < l.size(); i++) {

			IFormatable g = l.get(i);
			lstFormat.add(g);
			ArrayList<String> tmp1 = new ArrayList<>();
			for (IFormat fd : fligne) {
				tmp1.add(fd.format(g));
			}
			String tooltips = "";
			tooltips = g.toDataString(1, true);
			addItem(tmp1.toArray(new String[tmp1.size()]), tooltips);
		}
	}

	public void setListNonModifiable(List<? extends IFormatable> l, Iterable<IFormat> fligne) {
		nonModifiable = true;
		setList(l, fligne);
	}

	/**
	 * Builds columns and rows the same way but leaves lstFormat untouched, so rows added this way
	 * cannot be matched by oldselection.
	 */
	public void setList(List<? extends IFormatable> l, IFormat... fligne) {

		ArrayList<String> tmp = new ArrayList<>();
		// nom des colonnes
		for (IFormat fd : fligne) {
			tmp.add(fd.getName());
		}
		setTableName(tmp.toArray(new String[tmp.size()]));

		for (int i = 0; i < l.size(); i++) {

			IFormatable g = l.get(i);
			ArrayList<String> tmp1 = new ArrayList<>();
			for (IFormat fd : fligne) {
				tmp1.add(fd.format(g));
			}
			String tooltips = "";
			tooltips = g.toDataString(1,true);
			addItem(tmp1.toArray(new String[tmp1.size()]), tooltips);
		}
	}

	/**
	 * A null header does nothing. Otherwise fheader must be non-null: it formats the header into
	 * the field value and supplies the field label, and the header's toDataString becomes the
	 * field tooltip.
	 */
	public void setHeader(IFormatable header, FormatLigne fheader) {
		if (header != null) {
			String identite = fheader.format(header);
			setTips(header.toDataString(1, true));
			this.setLabel(fheader.getName(), identite);
		}
	}

	public final void setTips(String tips) {
		this.tips = tips;
	}

	public void setLabel(String label, String identite) {
		labelstr1 = label;
		labelstr2 = identite;

	}

	/**
	 * Fills the parent with a 3-pixel margin, starting below the header field when it exists. name
	 * is only assigned inside createContents.
	 */
	public void layoutList(FormData fd_composite) {
		fd_composite.right = new FormAttachment(100, -3);
		fd_composite.left = new FormAttachment(0, 3);
		if (name != null) {
			fd_composite.top = new FormAttachment(name, 3);
		} else
			fd_composite.top = new FormAttachment(0, 3);
		fd_composite.bottom = new FormAttachment(100, -3);
	}

	@Override
	public void resizeDlg() {
		resizeBounds(450, 275, DLG_OFFSET_W, DLG_OFFSET_H);
	}

	@Deprecated
	public void updateSize() {
		shell.setSize(450, 275);
	}

	@Override
	protected void createContents(Composite parents) {
		parents.setLayout(new FormLayout());
		// The header field is created only when a label or a value was set. layoutList, called
		// later, attaches the table below it.
		if (labelstr1 != null || labelstr2 != null) {

			WidgetArgument wa = new WidgetArgument(labelstr1, 0, "", Type.Text);
			name = (TextLabel) WidgetFactory.createIWidget(parents, wa);
			name.setEditable(false);
			name.getText().setForeground(DialogUtil.getColor(DialogUtil.NOIR));

			if (labelstr2 != null) {
				name.getText().setText(labelstr2);
			}
			name.setLayoutData(3);
			Data.setData(name.getText(), Data.TOOLTIPS, tips);
		}
		// SWT.CHECK is added only when a subclass's isCheck returns true.
		list = new TableWidget(parents, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | (isCheck()?SWT.CHECK:0), tablename,
				"table");
		list.setHeaderVisible(true);
		list.setLinesVisible(true);

		list.addValidationListener(new ValidationTable(list));

		FormData fd_composite = new FormData();
		layoutList(fd_composite);
		list.setLayoutData(fd_composite);
		// Copies the rows stored before opening into the widget. Rows for an already built table
		// go through update instead.
		for (Couple<String[], String> c : lstcouple) {
			list.addItem(c.getSource(), c.getValue(), nonModifiable);
		}

		// Clears any default selection, then selects the row when there is exactly one.
		list.select(-1);
		if (list.getItemCount() == 1) {
			list.select(0);
		}

		for (TableColumn tc : list.getColumns()) {
			tc.pack();
		}
		list.pack();
		createZoneMessage(parents, list);
		parents.pack();

		// Preselects the first row whose source ILigne matches oldselection by Table.equals. Rows
		// from non-ILigne items are never matched.
		if (oldselection != null) {
			int index = -1;
			for (int i = 0; i < lstFormat.size(); i++) {
				IFormatable l = lstFormat.get(i);
				if (l instanceof ILigne<?>) {
					if (Table.equals(oldselection, (ILigne<?>) l)) {
						index = i;
						break;
					}
				}
			}

			if (index != -1) {
				list.select(index);
			}
		}
		// The context menu exists only when a callback was set; the callback fills it through
		// menuOpen.
		if (callback != null) {
			menu = new Menu(list);
			list.setMenu(menu);
			callback.menuOpen(menu, list);
		}
	}

	/**
	 * Subclass hook for adding a message area below c; it does nothing here.
	 */
	public void createZoneMessage(Composite parents,Control c) {
	}

	@Override
	protected void createButtonsBar(Composite p) {
		// Button order: Supprimer in check mode, then OK, then Annuler, and Désélectionner when an
		// old selection exists.
		if(isCheck()){
			createButtonSuppr(p);
		}
		createButtonOk(p);
		createButtonAnnuler(p);
		if (oldselection != null) {
			btnDesel = createButton(p, "Désélectionner");
			btnDesel.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					close(3);
				}

			});
		}
		layoutButton();
	}

	/**
	 * Adds one single-column row per item. If the two arrays differ in length,
	 * IllegalArgumentException is thrown before any row is added.
	 */
	public void setItems(String[] items, String[] tooltips) {
		if (items.length != tooltips.length) {
			throw new IllegalArgumentException("Taille differente");
		}

		for (int i = 0; i < items.length; i++) {

			addItem(items[i], tooltips[i]);
		}

	}

	/**
	 * Pending rows as (cell texts, tooltip) pairs. createContents reads them, and update rebuilds
	 * them.
	 */
	ArrayList<Couple<String[], String>> lstcouple = new ArrayList<>();

	public void addItem(String selections, String tooltips) {
		lstcouple.add(new Couple<>(new String[] { selections }, tooltips));
	}

	public void addItem(String[] selections, String tooltips) {
		lstcouple.add(new Couple<>(selections, tooltips));
	}

	/**
	 * Row index chosen on OK; it is -1 until then, or when nothing was selected.
	 */
	int selectionItem = -1;
	private ILigne<?> oldselection = null;
	protected Button butsuppr;

	public final int getSelectionItem() {
		return selectionItem;
	}

	/**
	 * Called when the OK button is pressed.
	 */
	@Override
	public void okPressed() {
		// The table is SWT.SINGLE, so at most one index is selected and the first index is the
		// choice.
		if (list.getSelectionCount() > 0) {
			selectionItem = list.getSelectionIndices()[0];
		}
		super.okPressed();
	}

	public void setTableName(String[] name2) {
		// Stores a copy, so later changes to the caller's array do not change the stored column
		// names.
		this.tablename = name2.clone();
	}

	public void setOldSelection(ILigne<?> oldselection) {
		this.oldselection = oldselection;
	}

	public TableWidget getTableW() {
		return list;
	}

	/**
	 * Refreshes an open dialog. It clears the widget and the pending rows, rebuilds the rows with
	 * the varargs setList, adds them without the read-only flag, sets the item count to the new
	 * list size, repacks the columns and revalidates through the description.
	 */
	public void update(List<? extends IFormatable> newlst, IFormat... lformat) {
		list.removeAll();
		lstcouple.clear();
		setList(newlst, lformat);
		for (Couple<String[], String> c : lstcouple) {
			list.addItem(c.getSource(), c.getValue());
		}
		list.setItemCount(newlst.size());
		for (TableColumn tc : list.getColumns()) {
			tc.pack();
		}
			getDescription().validAndNotify();
		
	}

	protected Button createButtonSuppr(Composite p) {
		butsuppr = createButton(p, "Supprimer");
		return butsuppr;
	}
	
	/**
	 * Subclasses return true to get check boxes and a Supprimer button.
	 */
	public boolean isCheck(){
		return false;
	}
	

}
