/*
 * Exposes a table as a list of editable row wrappers for a view model. The table comes either from
 * a given Table or from a parameterised query run through the IListManager service. Rows are
 * rebuilt lazily: the query constructor, refresh calls, a row's markResync and a changed date
 * filter set a resync flag, and the next getModelLigne then reloads through resyncTable and
 * setTable. Refreshes also flag registered child providers, one level deep. Viewer filter
 * notifications are mapped onto query parameters registered beforehand.
 */
package melmevan.monitor.ui.model.table;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.IFiltering;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.param.IEnumParametre;
import melmevan.util.param.RequeteParametree;

import com.mirilio.tgs.base.model.IDataConstante;
import com.mirilio.tgs.base.model.IModelLigne;
import com.mirilio.tgs.base.model.IModelLigneProvider;
import com.mirilio.tgs.base.model.IModelUpdate;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.swt.view.listener.IViewerFilterListener;
import com.renrovan.ui.core.converter.BindingConverters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table Provider est la cible d'un filtre SQL, il fait le lien entre les SQL et les tables
 * 
 * 
 */
public class TableProvider implements IModelLigneProvider, IViewerFilterListener {

	/**
	 * Query used for every reload; null for providers built from a Table.
	 */
	RequeteParametree req;

	Table<?> tb;

	List<ModelLigneTable> lst;

	public String[] formatercols;

	String idModelUpdate;
	
	/**
	 * Direct children flagged for reload when this provider is refreshed; their own children are
	 * not flagged.
	 */
	Set<TableProvider> childproviders=new HashSet<TableProvider>();
	
	
	Map<String,IEnumParametre> mapParametres;

	/**
	 * utiliser pour resynchroniser la table à chaque appel
	 */
	protected boolean resyncTable;

	IFiltering[] filter;
	
	Class<? extends AbstractTableModelUpdate> tableModelUpdateClazz=TableModelUpdate.class;

	public TableProvider(String idTable, Table<?> tb) {
		this.setTable(tb);
		this.idModelUpdate = idTable;
		this.resyncTable = false;
	}

	/**
	 * No table is loaded here; the set flag makes the first getModelLigne run the query.
	 */
	public TableProvider(String idTable, RequeteParametree req) {
		this.req = req;
		this.idModelUpdate = idTable;
		this.resyncTable = true;
	}

	protected void setTable(Table<?> table) {
		tb = new TableLocal<>(table);

		// The row list is cleared rather than replaced, so a caller holding the list from
		// getModelLigne sees the new rows. Each reload creates fresh wrappers, which drops their
		// status and backups.
		if (lst == null) {
			lst = new ArrayList<ModelLigneTable>(table.size());
		} else {
			lst.clear();
		}

		for (ILigne<?> l : tb.getLignes()) {
			lst.add(new ModelLigneTable(l));
		}

		formatercols = tb.copieEntete();
		
		System.out.println("setTable:"+this.idModelUpdate);
	}
	
	/**
	 * Each provider must be a TableProvider because of the cast; adding the same one twice has no
	 * effect.
	 */
	public void addChildren(IModelLigneProvider...providers) {
		for(IModelLigneProvider provider:providers){
			childproviders.add((TableProvider)provider);
		}
	}
	
	
	protected void remove(ModelLigneTable o){
		lst.remove(o);
	}

	/**
	 * For each name found among the headers, the entry at that header's index is replaced, and
	 * unknown names are skipped. mapcols must be at least as long as cols. Example: headers [id,
	 * nom], cols [nom] and mapcols [Name] set formatercols[1] to Name.
	 */
	public void mapTableCols(String[] cols, String[] mapcols) {
		for (int i = 0; i < cols.length; i++) {
			int c = tb.indexOfEntete(cols[i]);
			if (c >= 0) {
				formatercols[c] = mapcols[i];
			}
		}
	}

	public void setFilterTable(IFiltering... filters) {
		this.filter = filters;
	}

	@Override
	public String[] getEntetes() {
		return tb.getEntetes();
	}

	@Override
	public List<ModelLigneTable> getModelLigne() throws Exception {

		// A missing or header-less table forces a reload even when the flag is clear.
		if (tb == null || tb.getEntetes().length == 0) {
			this.resyncTable = true;
		}

		if (this.resyncTable) {
			this.setTable(this.resyncTable());
		}

		return lst;
	}

	/*
	 * (non-Javadoc)
	 * @see com.mirilio.tgs.base.model.IModelLigneProvider#getIndex(java.lang.String)
	 */
	@Override
	public int getIndex(String col) {
		return tb.indexOfEntete(col);
	}

	@Override
	public Class<? extends IModelLigne> getModelClass() {

		return ModelLigneTable.class;
	}

	/**
	 * The column name is lowercased and each pattern is matched anywhere in it. Checks run key,
	 * then date, then number, so a name matching both a key and a date pattern is a key column. A
	 * name matching none is a string column.
	 */
	@Override
	public IDataConstante.ModelElementData getColType(String col) {
		col = col.toLowerCase();
		
		for (String pat : IDataConstante.keyPatterns) {
			if (col.matches(".*" + pat + ".*")) {
				return IDataConstante.ModelElementData.KeyColumn;
			}
		}

		for (String pat : IDataConstante.datePatterns) {
			if (col.matches(".*" + pat + ".*")) {
				return IDataConstante.ModelElementData.DateColumn;
			}
		}

		for (String pat : IDataConstante.NumberPatterns) {
			if (col.matches(".*" + pat + ".*")) {
				return IDataConstante.ModelElementData.NumberColumn;
			}
		}

		return IDataConstante.ModelElementData.StringColumn;
	}

	@Override
	public IModelLigne createLigne() {

		// The new wrapper appears in the exposed list at once; the next reload rebuilds that list
		// from the table.
		ModelLigneTable l = new ModelLigneTable(tb.createLine());
		lst.add(l);

		return l;
	}
	
	public void setModelUpdateClass(Class<? extends AbstractTableModelUpdate> tableModelUpdateClazz) {
		this.tableModelUpdateClazz = tableModelUpdateClazz;
	}
	

	@SuppressWarnings("unchecked")
	public IModelUpdate<IModelLigne> getModelLigneUpdate(ModelLigneTable l) {
		
		Class<?>[]lstclazz=new Class<?>[]{ModelLigneTable.class,String.class};
		// Instantiates the configured class through its (ModelLigneTable, String) constructor and
		// falls back to TableModelUpdate when the helper returns null.
		AbstractTableModelUpdate mu=BindingConverters.createClass(tableModelUpdateClazz, lstclazz,l,idModelUpdate);
		
		return mu==null?new TableModelUpdate(l, idModelUpdate):mu;
	}

	/**
	 * The flag is cleared before loading, so getModelLigne retries after a failed load only if it
	 * finds no usable table. Without a query, the current table is wrapped again, which rebuilds
	 * every row from it.
	 */
	protected synchronized Table<?> resyncTable() throws ExceptionMelmevan {
		this.resyncTable = false;
		
		if (req != null) {
			return getTable(req);
		}

		return this.tb;
	}
	private void resyncTo(){
		for(TableProvider provider:childproviders){
			provider.resyncTable=true;
			System.out.println("resyncTo:"+provider.idModelUpdate);
		}
	}

	protected Table<?> getTable() throws ExceptionMelmevan {
		return getTable(req);
	}

	private static Table<?> getTable(RequeteParametree req) throws ExceptionMelmevan {
		IListManager ilm = ServiceManager.getInstance().get(IListManager.class);
		return ilm.getList(req.buildRequete());
	}

	@Override
	public boolean listChanged(List<? extends IModelLigne> wrappedlist) {
		// Both branches reduce to the current value of the resync flag.
		if (wrappedlist == null || this.resyncTable) {
			return this.resyncTable;
		} else {
			return false;
		}

	}

	public void refreshTable() throws Exception {

	}

	/**
	 * Flags this provider and its direct children; each one reloads on its own next getModelLigne.
	 */
	public void refreshAllTable() throws Exception {
		if(!resyncTable){
			this.resyncTable=true;
		}

		this.resyncTo();
		
	}
	
	public void saveModelLigne(ModelLigneTable l, String... cols) {
	}

	public class ModelLigneTable implements IModelLigne {
		
		/**
		 * Per column, holds the value from before the latest setModelElement on that column;
		 * columns never edited stay null.
		 */
		public String[]strbckup;

		ILigne<?> l;

		Class<? extends ModelObject> modelclazz;

		int status = 0;
		
		/**
		 * Restores only columns with a saved value, one step back: after edits a→b→c on a column,
		 * it restores b. Saved values are kept after restoring. Nothing happens when the row was
		 * built from a null line.
		 */
		public void bckup(){
			if(this.strbckup!=null){
				for(int i=0;i<this.l.getSize()&&i<strbckup.length;i++){
					if(strbckup[i]!=null){
						this.l.setValueString(i, strbckup[i]);
					}
				}
			}
		}

		public ModelLigneTable(ILigne<?> ligne) {
			l = ligne;
			if(l!=null){
				strbckup=new String[l.getSize()];
			}
		}

		@Override
		public String getModelElement(int column) {
			return l.getValueString(column);
		}

		public void setModelElement(int column, String s) {
			// A backup is saved only for columns within the line size, but the write still goes to
			// the line.
			if(column<l.getSize()){
				strbckup[column]=l.getValueString(column);
			}
			
			l.setValueString(column, s);
		}
		
		public void markResync(){
			TableProvider.this.resyncTable=true;
			TableProvider.this.resyncTo();
		}

		@Override
		public IDataConstante.ModelElementData getType(int column) {
			String col = getEntetes()[column];

			return TableProvider.this.getColType(col);
		}

		@Override
		public IModelUpdate<IModelLigne> getModelUpdate() {
			return getModelLigneUpdate(this);
		}

		public String getModelElement(String col) {
			return l.getValueString(col);
		}

		@Override
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
		
		public void removeFromList(){
			TableProvider.this.remove(this);
		}
		
		public TableProvider getTableProvider(){
			return TableProvider.this;
		}
	}

	/**
	 * Needs a provider built from a query, since req is used directly. The value is written into
	 * the query at once, and the parameter is stored under the filter's enum name so notify can
	 * find it.
	 */
	public void registerFilterParameter(VIEWER_FILTER_PARAMETER filterparam,  IEnumParametre parametre,String value) {
		if(this.mapParametres==null){
			this.mapParametres=new HashMap<String,IEnumParametre>();
		}
		this.mapParametres.put(filterparam.name(),parametre);
		try {
			req.addReplace(parametre, value);
		} catch (ParameterException e) {
			e.printStackTrace();
		}
		

	}

	/*
	 * (non-Javadoc)
	 * @see com.mirilio.tgs.swt.view.listener.IViewerFilterListener#notify(com.mirilio.tgs.swt.view.listener.IViewerFilterListener.VIEWER_FILTER_PARAMETER, java.lang.String)
	 */
	@Override
	public void notify(VIEWER_FILTER_PARAMETER param, String value) {
		if(mapParametres!=null){
			IEnumParametre filterParam=mapParametres.get(param.name());
			if(filterParam!=null){
				String old=filterParam.getParametre().paramValue();
				// Nothing happens unless the value differs from the parameter's current value, and
				// value must be non-null.
				if(!value.equals(old)){
					// Only a date filter change flags a reload. Other changes just update the
					// query and take effect at the next reload.
					switch(param){
					case FILTER_DATE:
						this.resyncTable=true;
						break;
					}
					try {
						req.addReplace(filterParam, value);
					} catch (ParameterException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
