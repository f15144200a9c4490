/*
 * Shows a table of sender mail addresses that are loaded from and saved back to a model update
 * object. initValues fills lst from listModelObjectUpdate, and bindValues wraps lst in a
 * WritableList bound to the viewer. Adding, deleting and editing all go through callback. When
 * callback gets a result of 1, writeModel pushes the rows back and updateTable reloads them. When
 * useCheck is set, rows get a check column, a delete button and a TableCursor. A failed load sets
 * loadFailed, which stops writeModel from writing anything.
 */
package melmevan.monitor.ui.view;

import melmevan.monitor.ui.model.EmetteurMail;
import melmevan.monitor.ui.model.ListeEmetteurMail;

import com.mirilio.tgs.base.model.IModelUpdate;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.renrovan.swt.dialog.BasicDialog;
import com.renrovan.ui.view.option.IOptionConstante;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ViewerSupport;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ListEmetteurMailView extends BasicDialog implements IOptionConstante {
	private Table table;
	private TableColumn tblclmnAdress;

	private TableViewer viewer;

	/**
	 * Replaced by each bindValues call and read by writeModel and callback.
	 */
	WritableList input;

	/**
	 * Rebuilt by createModelDialog for every add or edit. dialogShell is its shell and is disposed
	 * once run returns.
	 */
	ModelObjectDlg<EmetteurMail> modelDlg;
	Shell dialogShell;
	boolean loadFailed = false;
	IModelUpdate<List<EmetteurMail>> listModelObjectUpdate;
	/**
	 * Reused across reloads, because initValues clears this list rather than replacing it.
	 */
	List<EmetteurMail> lst;

	boolean useCheck = false;
	Menu menu;
	/**
	 * Only created when check mode is on. While it is null, row lookups fall back to the table
	 * selection.
	 */
	TableCursor cursor;

	public void setListModelObjectUpdate(IModelUpdate<List<EmetteurMail>> listModelObjectUpdate) {
		this.listModelObjectUpdate = listModelObjectUpdate;
	}

	/**
	 * Create the dialog.
	 */
	public ListEmetteurMailView(Shell parent, String text, boolean useCheck) {
		super(parent, text, SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		this.useCheck = useCheck;
	}

	@Override
	protected void createContents(Composite p) {

		getShell().setSize(600, 300);
		getShell().setText(getText());
		getShell().setLayout(new FormLayout());

		if (useCheck)
			table = new Table(p, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		else
			table = new Table(p, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);

		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		// The bottom inset of 45 pixels leaves room for the row of buttons attached under the
		// table.
		fd_table.bottom = new FormAttachment(100, -45);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The narrow empty first column holds the check boxes. It matches the "" property that
		// bindValues puts first in check mode.
		if (useCheck) {
			TableColumn tblclmnNewColumn = new TableColumn(table, SWT.NONE);
			tblclmnNewColumn.setWidth(30);
			tblclmnNewColumn.setText("");
			tblclmnNewColumn.setResizable(false);
			tblclmnNewColumn.setMoveable(false);
		}
		tblclmnAdress = new TableColumn(table, SWT.NONE);
		tblclmnAdress.setWidth(450);
		tblclmnAdress.setText("Adresse");

		if (useCheck) {
			// The SUPPR case in callback casts the viewer to CheckboxTableViewer, so that case
			// depends on this branch.
			viewer = new CheckboxTableViewer(table);
		} else {
			viewer = new TableViewer(table);
		}
		Button suppr = null;

		// Without check mode there is no delete button, so the new button gets a null anchor and
		// sits at the left edge.
		if (useCheck)
			suppr = addButton(p, null, TABLE_OPT.SUPPR);
		addButton(p, suppr, TABLE_OPT.NOUVEAU);

		addTableModifier(table, Arrays.asList(TABLE_OPT.MODIFIER), useCheck);
		
	}

	protected Button createButton2(Composite p, String name) {
		Button b = new Button(p, SWT.NONE);
		b.setText(name);
		return b;
	}

	/**
	 * Places the button under the table, either 5 pixels from the left edge when control is null
	 * or 10 pixels right of control. A click calls callback with no row.
	 */
	protected Button addButton(Composite parent2, Control control, final TABLE_OPT modifier) {

		Button btnNew = createButton2(parent2, modifier.getLibelle());
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.top = new FormAttachment(table, 5);
		fd_btnNewButton.bottom = new FormAttachment(100, -5);
		if (control == null)
			fd_btnNewButton.left = new FormAttachment(0, 5);
		else
			fd_btnNewButton.left = new FormAttachment(control, 10);
		fd_btnNewButton.width = 100;

		btnNew.setLayoutData(fd_btnNewButton);

		btnNew.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				callback(null, modifier);
			}
		});

		return btnNew;

	}

	/**
	 * Maps each checked row to its viewer element by table index.
	 */
	List<IStructuredSelection> getSelectionList() {
		List<IStructuredSelection> listSel = new ArrayList<IStructuredSelection>();
		for (TableItem ti : table.getItems()) {

			if (ti.getChecked()) {
				int index = table.indexOf(ti);
				if (index >= 0) {
					listSel.add((IStructuredSelection) viewer.getElementAt(index));
				}
			}
		}
		return listSel;
	}

	protected void addTableModifier(final Table tbl, List<TABLE_OPT> modifiers, boolean check) {

		// Context menu with one item per modifier, each item carrying its TABLE_OPT as data for
		// menuShown and callback.
		menu = new Menu(table);
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuHidden(MenuEvent e) {
			}

			@Override
			public void menuShown(MenuEvent e) {
				// The row comes from the cursor first, otherwise from the table selection. The
				// MODIFIER item is enabled only when a row is found.
				TableItem selItem = null;
				if (cursor != null)
					selItem = cursor.getRow();
				if (selItem == null) {
					int index = table.getSelectionIndex();
					if (index >= 0)
						selItem = table.getItem(index);
				}
				int indice = -1;
				if (selItem != null)
					indice = 1;

				for (MenuItem ligneMenu : menu.getItems()) {
					TABLE_OPT modifier = (TABLE_OPT) ligneMenu.getData();
					if (modifier.equals(TABLE_OPT.MODIFIER)) {
						boolean modifiable = false;
						if (indice != -1) {
							modifiable = true;
						}
						ligneMenu.setEnabled(modifiable);
					}
				}
			}
		});

		table.setMenu(menu);

		for (final TABLE_OPT maj : modifiers) {
			final MenuItem mi = new MenuItem(menu, SWT.NONE);
			mi.setText(maj.getLibelle());
			mi.setData(maj);
			mi.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The same lookup as menuShown. callback is not reached without a row, so
					// MODIFIER never receives a null selItem from here.
					TableItem selItem = null;
					if (cursor != null)
						selItem = cursor.getRow();
					if (selItem == null) {
						int index = table.getSelectionIndex();
						if (index >= 0)
							selItem = table.getItem(index);
					}

					if (selItem != null) {
						MenuItem ligneMenu = (MenuItem) e.widget;
						if (ligneMenu != null)
							callback(selItem, (TABLE_OPT) ligneMenu.getData());
					}
				}
			});
		}
		// A default selection on a cursor cell opens the context menu.
		if (check) {
			cursor = new TableCursor(table, SWT.NONE);

			cursor.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					TableItem ti = cursor.getRow();
					if (ti != null) {
						menu.setVisible(true);
						menu.reskin(SWT.NONE);
					}
				}

			});
		}
		// The cursor sits over the cells, so it needs its own mouse listener for right clicks to
		// reach the menu.
		table.addMouseListener(new TableMouseAdapter());
		if (cursor != null)
			cursor.addMouseListener(new TableMouseAdapter());
	}

	@Override
	protected void initValues() {
		if (lst == null) {
			lst = new ArrayList<EmetteurMail>();
		} else {
			lst.clear();
		}
		loadFailed = false;
		// If getModel throws, nothing is added, lst stays empty and loadFailed is set.
		if (listModelObjectUpdate != null) {
			try {
				lst.addAll(listModelObjectUpdate.getModel());
			} catch (Exception e) {
				loadFailed = true;
				e.printStackTrace();
			}
		}
	}

	@Override
	public void bindValues() {
		// Each call wraps lst in a new WritableList and rebinds the viewer. In check mode the
		// leading "" property keeps the address in the second column.
		input = new WritableList(lst, EmetteurMail.class);
		ViewerSupport.bind(viewer, input, BeanProperties.values(useCheck ? new String[] { "", "adress" } : new String[] { "adress" }));
	}

	public class TableMouseAdapter extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent e) {
			// Only button 3, the right button, opens the menu.
			if (e.button != 3)
				return;

			int index = table.getSelectionIndex();
			TableItem row = null;
			if (index >= 0) {
				row = table.getItem(index);
			}
			// The cursor's row is used only when the table has no selection.
			if (index == -1 && cursor != null)
				row = cursor.getRow();
			if (row != null)
				menu.setVisible(true);
		}
	}

	public void callback(TableItem selItem, TABLE_OPT modifier) {
		// A value of 1 means the list changed. SUPPR sets it after any removal, and NOUVEAU and
		// MODIFIER take it from the dialog result.
		int res = 0;
		switch (modifier) {
		case SUPPR:
			for (Object o : ((CheckboxTableViewer) viewer).getCheckedElements()) {
				input.remove(o);
				res = 1;
			}
			break;
		case NOUVEAU:

			// The new sender starts with an empty address and is added to input only if the dialog
			// returns 1.
			EmetteurMail p = new EmetteurMail();
			p.setAdress("");

			// createModelDialog gives the dialog a blank model, which the next line replaces with
			// p.
			createModelDialog(Display.getDefault());
			modelDlg.setModel(p);
			modelDlg.run(Display.getDefault());
			res = modelDlg.getResult();
			dialogShell.dispose();
			if (res == 1) {
				input.add(p);
			}
			break;
		case MODIFIER:
			IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
			// The row's own object is handed to the dialog and edited in place. Nothing is added
			// to input here.
			p = (EmetteurMail) selItem.getData();
			createModelDialog(Display.getDefault());
			modelDlg.setModel(p);
			modelDlg.run(Display.getDefault());
			res = modelDlg.getResult();
			dialogShell.dispose();
			break;
		default:
			break;
		}
		// After the list is written back, updateTable reloads it from listModelObjectUpdate and
		// rebinds, so the table shows what the model now returns.
		if (res == 1) {
			writeModel();
			updateTable();
		}
	}

	/**
	 * Opens each dialog in a new application-modal shell, which callback disposes after run.
	 */
	private ModelObjectDlg<EmetteurMail> createModelDialog(Display display) {
		dialogShell = new Shell(display, SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		modelDlg = new EmetteurMailView(dialogShell, "Emetteurs");
		modelDlg.setModel(new EmetteurMail());
		return modelDlg;
	}

	private void updateTable() {
		initValues();
		bindValues();
	}

	@Override
	public void okPressed() {
		super.okPressed();
	}

	/**
	 * Copies the current rows into a new list and hands it to the model update. Does nothing
	 * without one or after a failed load; errors are only printed.
	 */
	public void writeModel() {
		if(listModelObjectUpdate != null && !loadFailed)
			try {
				ArrayList<EmetteurMail> list = new ArrayList<EmetteurMail>();
				Iterator it = input.iterator();
				while (it.hasNext()) {
					list.add((EmetteurMail) it.next());
				}
				listModelObjectUpdate.updateModel(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void main(String[] args) {
		final Display display = Display.getDefault();
		// WritableList and the viewer binding need a default Realm, so the dialog is opened inside
		// one tied to the SWT display.
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {

			@Override
			public void run() {
				Shell shell = new Shell(display);

				ListEmetteurMailView view = new ListEmetteurMailView(shell, "Liste des Emetteurs", true);
				view.setListModelObjectUpdate(new ListeEmetteurMail());
				view.open(true);
			}
		});
		display.dispose();
	}
}
