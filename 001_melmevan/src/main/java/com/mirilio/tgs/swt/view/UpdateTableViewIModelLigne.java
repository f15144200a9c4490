/*
 * Shows the rows of a line provider in an SWT table viewer and supports per-column sorting, date
 * filtering, edit dialogs, charts and semicolon-separated export. setLigneProvider must run before
 * createColumns, because buildVisibleCols and buildIndex query the provider. createColumns fills
 * index and types, which the sorters, isChartEnabled and callbackChart read by visible column
 * position. bindValues loads the provider's rows into wrappedList, wraps them in the observable
 * input and sets updateUI so that notifyUI may reload them through refreshTable. Each reload
 * clears and refills input while sorting and redraw are suspended.
 */
package com.mirilio.tgs.swt.view;

import com.mirilio.tgs.base.core.ConsoleOut;
import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;
import com.mirilio.tgs.base.model.IDataConstante.ModelElementData;
import com.mirilio.tgs.base.model.IModelIndexProvider;
import com.mirilio.tgs.base.model.IModelLigne;
import com.mirilio.tgs.base.model.IModelLigneProvider;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.base.util.CmdUtil;
import com.mirilio.tgs.swt.view.listener.IViewerFilterListener;
import com.mirilio.tgs.swt.view.provider.LabelProviderIModelLigne;
import com.renrovan.ui.core.converter.BindingConverters;
import com.renrovan.ui.core.converter.ColumnConverters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

public class UpdateTableViewIModelLigne extends UpdateTableView implements IExportTableView {
	WritableList input;
	List<IModelLigne> wrappedList;
	IModelLigneProvider ligneprovider;
	IViewerFilterListener viewerFilterListener;
	int[] index;
	ModelElementData[] types;
	ObservableListContentProvider contentProvider;
	boolean updateUI = false;

	public void setLigneProvider(IModelLigneProvider ligneprovider) {
		this.ligneprovider = ligneprovider;
	}

	public void setViewerFilterListener(IViewerFilterListener viewerFilterListener) {
		this.viewerFilterListener = viewerFilterListener;
	}

	@Override
	public void createColumns(String[] colnames, String[] formaterCols, List<String> hiddencols) {
		// Each column gets max((800 - 100) / n, 150) pixels, so 4 columns get 175 each and 6
		// columns get 150 instead of 116.
		int tw = 800;
		colnames = buildVisibleCols(colnames, hiddencols);
		// buildIndex runs before the empty-name fallback below, so when every column is hidden
		// index is empty and no column is created.
		buildIndex(colnames);
		if (colnames.length == 0)
			colnames = this.ligneprovider.getEntetes();
		// Titles are read by visible position, so formaterCols needs at least as many entries as
		// index.
		if (formaterCols.length == 0)
			formaterCols = colnames;
		lsttblclmn = new ArrayList<TableColumn>();
		int nbcols = this.index.length;
		int pw = Math.max(nbcols > 0 ? (tw - 100) / nbcols : tw, 150);
		for (int c = 0; c < nbcols; c++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setWidth(pw);
			tc.setText(formaterCols[c]);
			getNewSortColAdapter(tc, c);
			lsttblclmn.add(tc);
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	public SortColAdapter getNewSortColAdapter(final TableColumn tc, final int c) {
		// The sorter compares on the provider's own index for this column, not on its visible
		// position c.
		return new SortColAdapter(tc, new ViewerSorterColumn(index[c], types[c]));
	}

	/**
	 * Hidden names unknown to the provider (index -1) are ignored. Provider indices are matched
	 * against positions in cols, so cols is expected in the provider's header order. For example,
	 * [A,B,C] with B hidden at index 1 gives [A,C].
	 */
	private String[] buildVisibleCols(String[] cols, List<String> hiddencols) { //entetes
		cols = (cols == null || cols.length == 0) ? this.ligneprovider.getEntetes() : cols;
		String[] visibleCols = new String[cols.length];
		int j = 0;
		int[] markHidden = new int[cols.length];
		for (String hiddencol : hiddencols) {
			int i = this.ligneprovider.getIndex(hiddencol);
			if (i >= 0)
				markHidden[i] = 1;
		}
		for (int c = 0; c < cols.length; c++) {
			if (markHidden[c] == 0)
				visibleCols[j++] = cols[c];
		}
		return Arrays.copyOf(visibleCols, j);
	}

	private void buildIndex(String[] cols) {
		index = new int[cols.length];
		types = new ModelElementData[cols.length];
		for (int c = 0; c < cols.length; c++) {
			index[c] = this.ligneprovider.getIndex(cols[c]);
			types[c] = this.ligneprovider.getColType(cols[c]);
		}
	}

	@Override
	protected void bindValues() {
		// The converter list has one entry per provider header, in header order, so an override
		// from colConverters replaces the entry at that header's provider index.
		contentProvider = new ObservableListContentProvider();
		viewer.setContentProvider(contentProvider);
		List<IConverter> lstConverters = new ArrayList<IConverter>();
		for (String entete : ligneprovider.getEntetes()) {
			ModelElementData med = ligneprovider.getColType(entete);
			lstConverters.add(ColumnConverters.getModelToViewConverter(med));
		}

		for (String key : colConverters.keySet()) {
			IConverter iconv = colConverters.get(key);
			int idx = ligneprovider.getIndex(key);
			if (idx >= 0)
				lstConverters.set(idx, iconv);
		}
		int indexColor = ligneprovider.getIndex(indexColorName);
		viewer.setLabelProvider(new LabelProviderIModelLigne(index, indexColor, lstConverters, colorStatusLigne));
		// This starts as an empty list, so if getModelLigne throws, the table is bound to no rows
		// rather than to null.
		wrappedList = new ArrayList<IModelLigne>();
		try {
			wrappedList = new ArrayList<IModelLigne>(ligneprovider.getModelLigne());
		} catch(Exception e) {
			e.printStackTrace();
		}
		input = new WritableList(wrappedList, ligneprovider.getClass());
		// With an active date filter, callbackDate builds the filters and reloads the rows.
		// Otherwise the filters are set before the input so the first display is already filtered.
		if (filtreDate != null && filtreDate.isCurrent()) {
			viewer.setInput(input);
			try {
				callbackDate();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			viewer.setFilters(buildFilters());
			viewer.setInput(input);
		}
		// Until this is set, notifyUI ignores all notifications.
		updateUI = true;
	}

	@Override
	protected void callbackDate() throws Exception {
		int idx = ligneprovider.getIndex(filtreDate.getColDate());
		// A missing date column is only logged, and the rows are still reloaded below without a
		// date update.
		if (idx < 0) {
			ConsoleOut.printSWT("colDate:" + filtreDate.getColDate(), 1);
		} else {
			filtreDate.setIndex(idx);
			if (viewerFilterListener != null) {
				String changeDate = filtreDate.updateDate();
				// The listener is told only when updateDate reports a non-empty change.
				if (!changeDate.isEmpty())
					viewerFilterListener.notify(IViewerFilterListener.VIEWER_FILTER_PARAMETER.FILTER_DATE, changeDate);
			}
		}
		viewer.getControl().setRedraw(false);
		try {
			input.clear();
			// The sorter is removed while rows are added one by one, and the finally block
			// restores currentSorter and redraw even if getModelLigne throws.
			viewer.setSorter(null);
			viewer.setFilters(buildFilters());
			for (IModelLigne l : ligneprovider.getModelLigne()) {
				input.add(l);
			}
		} finally {
			viewer.setSorter(currentSorter);
			viewer.getControl().setRedraw(true);
		}
	}

	@Override
	protected void refreshTable(MODEL_ACTION action) {
		if (action == null || viewer == null)
			return;
		if (filtreDate != null) {
			// The returned date is discarded here.
			getLowestDate();
			try {
				callbackDate();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			// This mirrors callbackDate without the date step. The catch around the refill lets
			// the sorter and redraw be restored after a failure.
			viewer.getControl().setRedraw(false);
			viewer.setSorter(null);
			viewer.setFilters(buildFilters());
			input.clear();
			try {
				for (IModelLigne l : ligneprovider.getModelLigne()) {
					input.add(l);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			viewer.setSorter(currentSorter);
			viewer.getControl().setRedraw(true);
		}
		System.out.println("RefreshTableView:" + this.getOpt().getProperties().getViewName());
	}

	@Override
	public void notifyUI(int action) {
		//Check changes
		if (updateUI && (action == 1 || ligneprovider.listChanged(wrappedList))) {
			refreshTable(MODEL_ACTION.MAJ);
		}
	}

	@Override
	protected boolean isChartEnabled(Object o, int column) {
		// The visible column is mapped to its header through index, and only NumberColumn headers
		// allow a chart.
		String s = ligneprovider.getEntetes()[index[column]];
		if (ModelElementData.NumberColumn == ligneprovider.getColType(s))
			return true;
		else
			return false;
	}

	@Override
	protected int runModelUpdate(MODEL_ACTION action, RunModelUpdate run, Object sel) {
		// A null runner and any action other than CREATE, MAJ or RECT return 1 without opening a
		// dialog. Otherwise the result is whatever the dialog returns.
		if (run == null)
			return 1;
		switch (action) {
			case CREATE:
			case MAJ:
			case RECT:
				run.setSelectedElement(sel);
				run.setModelAction(action);
				run.prepareConverters(ligneprovider);
				run.prepareDialog();
				return run.runDialog();
			default:
				return 1;
		}
	}

	@Override
	protected <T extends ModelObject> IConverter getConverter(Class<? extends T> clazz) {
		return new BindingConverters.ModelLigneConverter(clazz, ligneprovider);
	}

	@Override
	protected int runModelListUpdate(MODEL_ACTION action, RunModelUpdate run, List<Object> sel) {
		switch (action) {
			case DELETE:
				// A DELETE with no runner removes the selection straight from the provider's list,
				// prints any error and still returns 1.
				if (run == null) {
					try {
						ligneprovider.getModelLigne().removeAll(sel);
					} catch(Exception e) {
						e.printStackTrace();
					}
					return 1;
				}
				run.setListElement(sel);
				run.setModelAction(action);
				run.prepareConverters(ligneprovider);
				return run.runBatch();
			default:
				return 1;
		}
	}

	@Override
	protected void callbackChart(int c) {
		// The y-axis is the header of visible column c, and the rows plotted are those in
		// wrappedList.
		String yname = ligneprovider.getEntetes()[index[c]];
		List<IModelLigne> lst = wrappedList;
		try {
			displayChart.plotTimeStat("", lst, ligneprovider, yname);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void callbackSuppr(Object object, ICallBackTable callback, int c) {
		if (callback == null)
			return;
		IModelLigne modelLigne = (IModelLigne) object;
		callback.getCols();
		String[] colValues = new String[callback.getCols().length];
		Arrays.fill(colValues, "");
		int valueIndex = 0;
		// Values are packed at the front in the order of callback.getCols(), and columns the
		// provider does not know leave trailing empty strings. For example, [X, Unknown, Y] gives
		// [x, y, ""].
		for (String col : callback.getCols()) {
			int indexCol = ligneprovider.getIndex(col);
			if (indexCol >= 0)
				colValues[valueIndex++] = modelLigne.getModelElement(indexCol);
		}
		callback.callBack(colValues);
	}

	@Override
	public void callbackContent(Object object, int c) {
		// These patterns match any header that contains "Rep" or "Fichier", such as "Chemin:Rep".
		String folderPattern = "^.*[:]*Rep.*";
		String filePattern = "^.*[:]*Fichier.*";
		String colFolderName = "";
		String colFileName = "";
		int indexColFileName = -1;
		int indexColFolderName = -1;
		IModelLigne modelLigne = (IModelLigne) object;

		for (String colname : ligneprovider.getEntetes()) {
			if (colname.matches(folderPattern)) {
				colFolderName = colname;
				indexColFolderName = ligneprovider.getIndex(colFolderName);
				break;
			}
		}
		for (String colname : ligneprovider.getEntetes()) {
			if (colname.matches(filePattern)) {
				colFileName = colname;
				indexColFileName = ligneprovider.getIndex(colFileName);
				break;
			}
		}
		String filename = "";
		String folder = "";
		// A path column with no match yields an empty string, and runExplorer is still called with
		// it.
		if (indexColFileName >= 0)
			filename = modelLigne.getModelElement(indexColFileName);
		if (indexColFolderName >= 0)
			folder = modelLigne.getModelElement(indexColFolderName);
		CmdUtil.runExplorer(folder, filename);
		return;

	}

	@Override
	protected String getLowestDate() {
		try {
			return filtreDate.getLowestDate(ligneprovider.getModelLigne(), ligneprovider.getIndex(filtreDate.getColDate()));
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string when the provider or the filter throws.
		return "";
	}

	@Override
	public IModelIndexProvider getIndexProvider() {
		return ligneprovider;
	}

	@Override
	protected IExportTableView getExportTableView() {
		return this;
	}

	@Override
	public List<Object> getAllElements() {
		// The viewer's current filters are applied by hand to input, so the result ignores sorting
		// and keeps only rows every filter accepts. A null parent is passed to select.
		ViewerFilter[] filters=viewer.getFilters();
		List<Object> selElements = new ArrayList<>();
		for (Object el : input) {
			if (el == null)
				continue;
			boolean selected = true;
			for (ViewerFilter filter : filters) {
				if (!filter.select(viewer, null, el)) {
					selected = false;
					break;
				}
			}
			if (selected)
				selElements.add(el);
		}
		return selElements;
	}

	@Override
	public void exportAsString(List<Object> lstElements, StringBuilder sb) {
		// The export covers all provider headers, hidden ones included. For headers A and B it
		// writes "A;B\n" and then one line such as "1;2\n" per non-null element.
		String[] entetes = ligneprovider.getEntetes();
		int[] indices = new int[entetes.length];
		for (int i = 0; i < indices.length; i++) {
			if (i > 0)
				sb.append(";");
			sb.append(entetes[i]);
			indices[i] = ligneprovider.getIndex(entetes[i]);
		}
		sb.append("\n");
		for (Object el : lstElements) {
			if (el == null)
				continue;
			IModelLigne modelLigne = (IModelLigne) el;
			for (int i = 0; i < indices.length; i++) {
				if (i > 0)
					sb.append(";");
				sb.append(modelLigne.getModelElement(indices[i]));
			}
			sb.append("\n");
		}
	}
}
