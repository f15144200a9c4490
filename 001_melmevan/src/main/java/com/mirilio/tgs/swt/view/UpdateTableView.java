/*
 * Abstract SWT table view configured by an option object: createContents reads that object's
 * columns, menu options, labels, callbacks, filters and chart settings, builds the table, lets the
 * subclass create the columns, then wires a right-click menu, a table cursor and an optional
 * button bar below the table. setOption must be called before createContents, and
 * setWidgetBarFactory too if the bar is wanted. Menu items and bar buttons all route through the
 * private callback, which runs the overridable model-update hooks and calls refreshTable when a
 * hook returns 1. openPart later seeds the date widget and builds the filter array; SortColAdapter
 * handles column-header sorting.
 */
package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.model.IDataConstante;
import com.mirilio.tgs.base.model.IModelIndexProvider;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.swt.view.listener.IUpdateListener;
import com.mirilio.tgs.swt.view.listener.TableViewClipboardListener;
import com.mirilio.tgs.swt.view.option.IOptionSWTTableView;
import com.mirilio.tgs.swt.widget.DialogWidgetFactory;
import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.swt.dialog.DialogUtil;
import com.renrovan.swt.dialog.DisplayChart;
import com.renrovan.ui.core.converter.BindingConverters;
import com.renrovan.ui.view.option.IOptionConstante;
import com.renrovan.ui.view.option.ViewProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class UpdateTableView implements IOptionConstante,
		IUpdateListener, ITableClipboard {
	private static final int DLG_OFFSET_DATE_W = 50;
	protected Table table;
	protected List<TableColumn> lsttblclmn;

	protected TableViewer viewer;
	/**
	 * Created in createContents; callback reads its column for every menu or button action, and
	 * the right-click handler falls back to its row when the table has no selection.
	 */
	TableCursor cursor;

	private Menu menu;

	private WidgetLabel<DateTime> wdate;
	/**
	 * Created only when the property menu.filtre.date.colName is non-empty; while null,
	 * date-widget changes and initValues leave filtering alone.
	 */
	ViewerFilterDateEffet filtreDate;

	protected DisplayChart displayChart;

	private IOptionSWTTableView opt;

	/**
	 * Options shown in the right-click menu, read from the CLIC_DROIT place of the option object.
	 */
	private List<TABLE_OPT> tablemenudisplay;
	/**
	 * Options shown as bar buttons or widgets, read from the MENU_BAR place; also decides whether
	 * the table gets checkboxes.
	 */
	private List<TABLE_OPT> tablebar;
	Map<TABLE_OPT, String> tablelibelles;
	Map<TABLE_OPT, ICallBackTable> tableOptCallback;
	Map<TABLE_OPT, IEnableTable> tableOptEnable;

	protected String indexColorName = "";
	protected Map<Integer, Color> colorStatusLigne;
	protected Map<String, IConverter> colConverters;

	private List<String> cols;
	private List<String> formatercols;
	private List<String> hiddencols;
	/**
	 * Dialog object from the options, given the default listeners and passed to the run hooks
	 * before each NOUVEAU, MAJ, MODIFIER or SUPPR_LIGNE run.
	 */
	RunModelUpdate rundlg;

	private List<IUpdateListener> lstDefListeners = new ArrayList<>();

	public void setOption(IOptionSWTTableView opt) {
		this.opt = opt;
	}

	/**
	 * Appends to the existing list, so calling twice with the same listener keeps it twice.
	 */
	public void setDefaultListeners(IUpdateListener... listeners) {
		this.lstDefListeners.addAll(Arrays.asList(listeners));
	}

	public IOptionSWTTableView getOpt() {
		return opt;
	}

	DialogWidgetFactory widgetbarFactory;

	public void setWidgetBarFactory(DialogWidgetFactory wfactory) {
		this.widgetbarFactory = wfactory;
	}

	public TableViewer getTableViewer() {
		return viewer;
	}

	protected Composite parentComposite;

	public Composite getParentComposite() {
		return parentComposite;
	}

	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}

	public void createContents(Composite parent) {
		// Must run first: tablebar, cols, formatercols and hiddencols are all filled here and read
		// just below.
		initOptionProperties();
		this.parentComposite = parent;

		// A SUPPR or SELECT_ALL bar option gives checkboxes for choosing rows; otherwise the table
		// is virtual. For example, a bar holding only NOUVEAU yields BORDER, FULL_SELECTION and
		// VIRTUAL.
		int options = SWT.BORDER | SWT.FULL_SELECTION;
		if (tablebar.contains(TABLE_OPT.SUPPR)
				| tablebar.contains(TABLE_OPT.SELECT_ALL))
			options = options | SWT.CHECK;
		else
			options = options | SWT.VIRTUAL;

		table = new Table(parent, options);
		// Fills the parent with 5-pixel margins and leaves 45 pixels at the bottom where
		// createMenuBar attaches the buttons.
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.bottom = new FormAttachment(100, -45);
		table.setLayoutData(fd_table);

		// Columns are created on the raw table before the TableViewer wraps it.
		createColumns(cols.toArray(new String[cols.size()]),
				formatercols.toArray(new String[formatercols.size()]),
				hiddencols);

		viewer = new TableViewer(table);

		createMenuDisplay();

		table.addMouseListener(new TableMouseAdapter());

		cursor = new TableCursor(table, SWT.NONE);
		cursor.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unused")
				TableItem row = cursor.getRow();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// The clipboard key listener is installed only when a subclass returns an export view; the
		// base getExportTableView returns null.
		IExportTableView export = getExportTableView();
		if (cursor != null && export != null)
			cursor.addKeyListener(new TableViewClipboardListener(this, export));

		table.addMouseListener(new TableMouseAdapter());

		// Right-clicks that land on the cursor also open the menu.
		if (cursor != null)
			cursor.addMouseListener(new TableMouseAdapter());

		// Built last because the bar line is attached relative to the finished table.
		createMenuBar(parent);
	}

	protected Button createButton2(Composite parent, String name) {
		Button b = new Button(parent, SWT.NONE);
		b.setText(name);
		return b;
	}

	/**
	 * Places the button below the table, 10 pixels right of control, or 5 pixels from the parent's
	 * left edge when control is null; returning it lets the next call chain from it.
	 */
	protected Button addButton(Composite parent, Control control,
			final TABLE_OPT modifier) {
		Button btnNew = createButton2(parent, modifier.getLibelle());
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
			}
		});
		return btnNew;
	}

	private void addBtCallback(Button bt, final TABLE_OPT tbopt) {
		bt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				callback(tbopt);
			}
		});
	}

	/**
	 * Sets the checked state of every item; the checkboxes are only visible when the table was
	 * created with SWT.CHECK.
	 */
	private void addBtSelect(Button bt, final boolean selectAll) {
		bt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem tic : table.getItems())
					tic.setChecked(selectAll);
			}
		});
	}

	protected void createMenuBar(Composite parent) {
		// Returns with no widgets when the bar list is empty or no factory was set.
		if (tablebar.size() == 0) // aucun menu de type table
			return;

		Button buttonSuppr = null;
		Button buttonNouveau = null;
		Button buttonTous = null;
		Button buttonAucun = null;

		if (widgetbarFactory == null)
			return;

		DialogWidgetFactory.CompositeLine cl = widgetbarFactory.createCompositeLineRel(parent,
				table);
		// SELECT_ALL and SELECT_NONE get fixed labels, SUPPR and NOUVEAU take their label from
		// tablelibelles or fall back to the option's own libelle, DATEEFFET reads its label from a
		// property; any other option adds nothing.
		for (TABLE_OPT c : tablebar) {
			switch (c) {
			case SELECT_ALL:
				buttonTous = (Button) cl.addWidget(0,
						DialogWidgetFactory.CtrlType.Button, "Tous", 100,
						SWT.PUSH);
				addBtSelect(buttonTous, true);
				break;

			case SELECT_NONE:
				buttonAucun = (Button) cl.addWidget(0,
						DialogWidgetFactory.CtrlType.Button, "Aucun", 100,
						SWT.PUSH);
				addBtSelect(buttonAucun, false);
				break;
			case SUPPR:
				String libelleSuppr = tablelibelles.get(c);
				libelleSuppr = libelleSuppr == null ? c.getLibelle()
						: libelleSuppr;
				buttonSuppr = (Button) cl.addWidget(0,
						DialogWidgetFactory.CtrlType.Button, libelleSuppr,
						100, SWT.PUSH);
				addBtCallback(buttonSuppr, c);
				break;
			case NOUVEAU:
				String libelleNouveau = tablelibelles.get(c);
				libelleNouveau = libelleNouveau == null ? c.getLibelle()
						: libelleNouveau;
				buttonNouveau = (Button) cl.addWidget(0,
						DialogWidgetFactory.CtrlType.Button, libelleNouveau,
						100, SWT.PUSH);
				addBtCallback(buttonNouveau, c);
				break;
			case DATEEFFET:
				String libelleDate = opt.getProperties().getProperty(
						"menu.filtre.date.libelle", c.getLibelle());
				wdate = cl.addWidgetLabel(0,
						DialogWidgetFactory.CtrlType.DateTime, libelleDate,
						100, 150,
						SWT.DROP_DOWN | SWT.BORDER);
				break;
			}

		}
		// The listener exists only when a DATEEFFET widget was created; a new date is turned into
		// a string for the filter, then callbackDate lets the subclass reload, and any exception
		// it throws is printed, not propagated.
		if (wdate != null)
			wdate.getWidget().addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (filtreDate != null) {
						Date d = DialogUtil
								.getDate(wdate.getWidget());
						DataConverters.DateConverter c = new DataConverters.DateConverter();
						filtreDate.setDate(c.convertToString(d));
						try {
							callbackDate();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});

	}

	private void createMenuDisplay() {
		// The menu is created even when there are no entries, so TableMouseAdapter always has a
		// menu to show.
		menu = new Menu(table);

		if (tablemenudisplay.size() == 0) // aucun menu de type table
			return;

		for (final TABLE_OPT optmenu : tablemenudisplay) {

			MenuItem mi = new MenuItem(menu, SWT.NONE);
			// Unlike the bar, the menu label comes only from tablelibelles, with no fallback to
			// the option's libelle.
			mi.setText(tablelibelles.get(optmenu));
			// Storing the option on the item lets menuShown recover it when recomputing enabled
			// states.
			mi.setData(optmenu);
			mi.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (cursor == null)
						return;
					callback(optmenu);

				}
			});
		}

		// Enabled states are recomputed each time the menu opens, from the first selected element
		// and the cursor's current column.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				if (cursor == null)
					return;
				IStructuredSelection sel = (IStructuredSelection) viewer
						.getSelection();

				Object o = null;
				if (sel != null)
					o = sel.getFirstElement();

				int column = cursor.getColumn();
				for (MenuItem mi : menu.getItems()) {

					TABLE_OPT menu_opt = (TABLE_OPT) mi.getData();
					if (menu_opt == null)
						continue;

					switch (menu_opt) {
					case SUPPR:
					case MAJ:
					case MODIFIER:
					case SUPPR_LIGNE:
						// A registered IEnableTable decides from the option's action and the
						// element; without one the entry stays enabled.
						IEnableTable enable = tableOptEnable.get(menu_opt);
						if (enable != null)
							mi.setEnabled(enable.enable(menu_opt.getAction(), o));
						else
							mi.setEnabled(true);

						break;

					case CHART:
						mi.setEnabled(isChartEnabled(o, column));
						break;

					}
				}
			}

		});
	}

	/**
	 * Default allows the chart for any element and column; subclasses override to restrict it.
	 */
	protected boolean isChartEnabled(Object o, int column) {
		return true;

	}

	protected IExportTableView getExportTableView() {
		return null;
	}

	@Override
	public void callbackSelectAll() {
		table.selectAll();
	}

	/**
	 * Maps each table item's index to the viewer's element at that index; null elements are
	 * skipped.
	 */
	@Override
	public List<Object> getAllElements() {
		List<Object> selElements = new ArrayList<Object>();

		for (TableItem tic : table.getItems()) {
			int index = table.indexOf(tic);
			Object o = viewer.getElementAt(index);
			if (o != null)
				selElements.add(o);
		}

		return selElements;
	}

	/**
	 * Any exception while reading the selection is printed and an empty list returned.
	 */
	@Override
	public List<Object> getSelectedElements() {

		try {
			IStructuredSelection selection = (IStructuredSelection) viewer
					.getSelection();
			return selection.toList();

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Object>();
		}

	}

	/**
	 * Same index-to-element mapping as getAllElements, limited to checked items; failures give an
	 * empty list.
	 */
	public List<Object> getCheckedElements() {
		List<Object> selElements = new ArrayList<Object>();
		try {
			for (TableItem tic : table.getItems()) {
				if (tic.getChecked()) {
					int index = table.indexOf(tic);
					Object o = viewer.getElementAt(index);
					if (o != null)
						selElements.add(o);
				}
			}
			return selElements;

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Object>();
		}

	}

	private void callback(TABLE_OPT md) {
		int c = cursor.getColumn();
		// Starts at 2 so refreshTable runs only when a branch's run hook reports 1; CHART and
		// CONTENT never change it.
		int res = 2;
		List<Object> selElements;
		ICallBackTable callback = tableOptCallback.get(md);


		switch (md) {
		case SUPPR:
			selElements = new ArrayList<Object>();

			// Collects the checked rows; unlike getCheckedElements, null elements are kept in the
			// list.
			for (TableItem tic : table.getItems()) {
				if (tic.getChecked()) {
					int index = table.indexOf(tic);
					Object o = viewer.getElementAt(index);
					selElements.add(o);
				}
			}
			// Example: two checked rows and the base hook returning 1 call callbackSuppr once per
			// row, then refreshTable with the SUPPR action.
			res = runModelListUpdate(md.getAction(), rundlg, selElements);
			if (res == 1 && callback != null) {
				for (Object el : selElements)
					callbackSuppr(el,callback,c);

			}
			break;

		case NOUVEAU:
			// With no dialog object nothing runs and res stays 2, so no refresh follows.
			if (rundlg != null) {
				rundlg.setUpdateListener(lstDefListeners);
				res = runModelUpdate(md.getAction(), rundlg, null);
			}

			break;
		case MAJ:
		case MODIFIER:
			IStructuredSelection selection = (IStructuredSelection) viewer
					.getSelection();
			if (rundlg != null) {
				rundlg.setUpdateListener(lstDefListeners);
				// The first selected element is the one edited.
				res = runModelUpdate(md.getAction(), rundlg,selection.getFirstElement());
			}

			break;
		case CHART:
			callbackChart(c);
			break;
		case CONTENT:
			selection = (IStructuredSelection) viewer
					.getSelection();
			callbackContent(selection.getFirstElement(), c);
			break;
		case SUPPR_LIGNE:
			rundlg.setUpdateListener(lstDefListeners);

			selection = (IStructuredSelection) viewer
					.getSelection();
			// Only the first selected row is removed, wrapped in a one-element list for the list
			// hook.
			Object el = selection.getFirstElement();
			if (el != null) {
				res = runModelListUpdate(md.getAction(), rundlg, Arrays.asList(el));
				if (res == 1 && callback != null) {
					callbackSuppr(el,callback,c);
				}
			}
			break;

		}

		if (res == 1)
			refreshTable(md.getAction());
	}

	protected void refreshTable(IDataConstante.MODEL_ACTION model_ACTION) {
	}

	/**
	 * Base hook reports success, which triggers the refresh and, for the list variant, the suppr
	 * callbacks; subclasses return another value to suppress them.
	 */
	protected int runModelUpdate(IDataConstante.MODEL_ACTION action, RunModelUpdate run,
			Object sel) {
		return 1;
	}

	protected int runModelListUpdate(IDataConstante.MODEL_ACTION action, RunModelUpdate run,
			List<Object> sel) {
		return 1;
	}

	protected <T extends ModelObject> IConverter getConverter(
			Class<? extends T> clazz) {
		return null;
	}

	/**
	 * Checkbox tables work on the checked rows, other tables on the current selection.
	 */
	public <T extends ModelObject> int updateModelList(List<T> lstModel,
			Class<? extends T> clazz) {

		if ((table.getStyle() & SWT.CHECK) > 0)
			return updateModelList(rundlg, getCheckedElements(), lstModel,
					clazz);
		else
			return updateModelList(rundlg, getSelectedElements(), lstModel,
					clazz);
	}

	/**
	 * Hands the chosen elements to the run object, then adds each to lstModel, converted when
	 * getConverter returns a converter and cast as-is otherwise; the result is 1 in every case.
	 */
	protected <T extends ModelObject> int updateModelList(RunModelUpdate run,
			List<Object> sel, List<T> lstModel, Class<? extends T> clazz) {
		run.setListElement(sel);
		IConverter converter = getConverter(clazz);
		for (Object o : sel) {
			if (converter != null) {
				@SuppressWarnings("unchecked")
				T mo = (T) converter.convert(o);
				lstModel.add(mo);
			} else
				lstModel.add((T) o);
		}
		return 1;
	}

	public void openPart() {

		// The date widget is seeded before the filters are built.
		initValues();
		bindValues();

	}

	protected void initValues() {
		// Runs only when both the date filter and the date widget exist. An empty getLowestDate
		// result shows today and sets the filter to today; otherwise the widget shows that date
		// and the filter keeps its value.
		if (filtreDate != null && wdate != null) {
			String date = getLowestDate();
			Date d = date.isEmpty() ? new Date()
					: new DataConverters.DateConverter().convertFromString(date);
			DialogUtil.setDate(wdate.getWidget(), d);
			if (date.isEmpty())
				filtreDate.setDate(new DataConverters.DateConverter().convertToString(d));

		}
	}

	protected void bindValues() {
		buildFilters();
	}

	/**
	 * Returns zero to two filters, the date filter first: when both exist the array is filtreDate
	 * then currentFilter.
	 */
	protected ViewerFilter[] buildFilters() {
		int nbfilter = (filtreDate == null) ? 0 : 1;
		nbfilter += (currentFilter == null) ? 0 : 1;
		if (nbfilter == 0)
			return new ViewerFilter[] {};
		ViewerFilter[] filters = new ViewerFilter[nbfilter];
		int offset = 0;
		if (filtreDate != null) {
			filters[offset++] = filtreDate;
		}
		if (currentFilter != null) {
			filters[offset++] = currentFilter;
		}
		return filters;
	}

	private void initOptionProperties() {
		// Dereferences opt, so setOption must have been called.
		ViewProperties properties = opt.getProperties();
		cols = opt.getFilterCols();
		formatercols = opt.getFormaterCols();
		hiddencols = opt.getHiddenCols();

		// statistique
		displayChart = new DisplayChart(
				properties.getProperty("chart.title", ""));
		String chartXclassName = properties.getProperty(
				"chart.converter.Date", "");
		// A class name in chart.converter.Date is instantiated through
		// BindingConverters.createSubclass for the chart's X axis; an empty value uses the plain
		// DateConverter.
		DataConverters.IDataConverter<Date> converter = chartXclassName.isEmpty() ? new DataConverters.DateConverter()
				: (DataConverters.IDataConverter<Date>) BindingConverters.createSubclass(chartXclassName,
						DataConverters.DateConverter.class.getSuperclass());
		displayChart.setXData(
				properties.getProperty("chart.title.xName", ""),
				properties.getProperty("chart.title.indexName", ""),
				converter);
		tablemenudisplay = opt.getTableOpt(PLACE.CLIC_DROIT, null);
		tablebar = opt.getTableOpt(PLACE.MENU_BAR, null);
		tablelibelles = opt.getTableOptLibelles();
		tableOptCallback = opt.getTableOptCallbacks();
		tableOptEnable=opt.getTableOptEnable();

		// filtre

		String dateCol = properties.getProperty("menu.filtre.date.colName", "");
		if (!dateCol.isEmpty()) {
			filtreDate = new ViewerFilterDateEffet(dateCol);
			// Only the exact string true in menu.filtre.date.current turns the current-date mode
			// on.
			filtreDate.setCurrent("true".equals(properties
					.getProperty("menu.filtre.date.current", "")));
			filtreDate.setDebut(opt.getDateDebut());
		}

		currentFilter=opt.getViewerFilter();

		// couleur index
		this.indexColorName = properties.getProperty(
				"menu.index.color.colName", "");
		this.colorStatusLigne = opt.getLigneColorMap();

		// converter
		this.colConverters = opt.getConverterCols();
		rundlg = opt.getModelDialog();

	}

	/**
	 * Column names and values are matched by position; each name is turned into a column index by
	 * the subclass's index provider. The new filter replaces currentFilter and is returned;
	 * buildFilters picks it up.
	 */
	public ViewerFilter setViewerFilter(String[] colnames, String[] values) {

		int[] colindex = new int[colnames.length];
		for (int i = 0; i < colnames.length; i++)
			colindex[i] = getIndexProvider().getIndex(colnames[i]);

		currentFilter = new ViewerFilterSelectColumn(colindex, values);
		return currentFilter;
	}

	public List<String> getViewerFilterCol() {
		return opt.getViewerFilterCol();

	}

	public abstract IModelIndexProvider getIndexProvider();

	/**
	 * An empty string means there is no lowest date, in which case initValues falls back to today.
	 */
	protected abstract String getLowestDate();

	protected abstract void callbackChart(int c);

	/**
	 * Default hooks do nothing; callbackSuppr gets each removed element along with the callback
	 * registered for that option and the cursor column.
	 */
	public void callbackContent(Object object, int c) {
	};
	public void callbackSuppr(Object object,ICallBackTable callback,int c) {
	};

	protected abstract void callbackDate() throws Exception;

	protected abstract void createColumns(String[] colNames,
			String[] formatCols, List<String> hiddenColNames);

	/**
	 * Set by SortColAdapter to the sorter last applied to the viewer.
	 */
	public ViewerSorter currentSorter;
	public ViewerFilter currentFilter;

	/**
	 * The constructor registers the adapter on its column, so constructing one is enough to make
	 * the header sortable.
	 */
	public class SortColAdapter extends SelectionAdapter {

		private final TableColumn column;
		private final ViewerSorterColumn sorter;

		public SortColAdapter(TableColumn tc, ViewerSorterColumn sorter) {
			this.column = tc;
			this.sorter = sorter;
			tc.addSelectionListener(this);
		}

		public void widgetSelected(SelectionEvent e) {
			// Clicking the column already sorted flips its direction; a different column is sorted
			// with whatever direction its sorter holds.
			if (viewer.getTable().getSortColumn() == column) {
				// toggle direction of current column
				sorter.changeDirection();
			}
			chooseColumnForSorting();
		}

		public void chooseColumnForSorting() {

			// do sort
			currentSorter = sorter;
			viewer.getTable().setSortColumn(column);
			viewer.getTable().setSortDirection(sorter.getSortDirection());
			// Redraw is suspended while the sorter is cleared and set again, so the viewer
			// re-sorts with the sorter's current direction without intermediate painting.
			viewer.getControl().setRedraw(false);
			viewer.setSorter(null);
			viewer.setSorter(sorter);
			viewer.getControl().setRedraw(true);
		}
	}

	public class TableMouseAdapter extends MouseAdapter {

		@Override
		public void mouseDown(MouseEvent e) {

			// Only button 3, the right button, is handled.
			if (e.button != 3)
				return;
			int index = table.getSelectionIndex();

			TableItem row = null;
			// The selected row is used first, then the cursor's row; with neither, no menu is
			// shown.
			if (index >= 0)
				row = table.getItem(index);
			if (index == -1 && cursor != null)
				row = cursor.getRow();

			if (row != null)
				menu.setVisible(true);

		}

	}

}
