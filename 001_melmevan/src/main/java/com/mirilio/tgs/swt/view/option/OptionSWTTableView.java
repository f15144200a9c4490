/*
 * Adds SWT-side table options to a wrapped IOptionTableViewProperties: a model edit dialog, row
 * colours by status, a viewer filter, and per-operation callback and enable handlers. The general
 * property methods just forward to the wrapped object. The SWT options are kept as string entries
 * in the ViewProperties store that getProperties() takes from that object. The matching getters
 * read those entries back and build instances or classes from the stored class names through
 * BindingConverters. A setter must therefore run before its getter yields anything; with no entry,
 * the getters return null or an empty map.
 */
package com.mirilio.tgs.swt.view.option;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.base.model.IDataConstante;
import com.mirilio.tgs.base.model.ModelObject;
import com.mirilio.tgs.swt.view.ICallBackTable;
import com.mirilio.tgs.swt.view.IEnableTable;
import com.mirilio.tgs.swt.view.ModelObjectDlg;
import com.mirilio.tgs.swt.view.RunModelUpdate;
import com.renrovan.swt.dialog.DialogUtil;
import com.renrovan.ui.core.converter.BindingConverters;
import com.renrovan.ui.view.option.IOptionConstante;
import com.renrovan.ui.view.option.IOptionTableViewProperties;
import com.renrovan.ui.view.option.OptionTableView;
import com.renrovan.ui.view.option.ViewProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class OptionSWTTableView implements IOptionSWTTableView{

	/**
	 * Wrapped properties object; every forwarded call and every stored SWT key goes through it, so
	 * its properties store is shared with this class.
	 */
	IOptionTableViewProperties optionview;
	public OptionSWTTableView(IOptionTableViewProperties optionview)
	{
		this.optionview = optionview;
	}
	
	/**
	 * Ajout modelDialog par operation
	 * 
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public OptionSWTTableView setModelDialogClass(Class<? extends ModelObjectDlg<?>> modeldlgclazz, Class<? extends ModelObject> modelclazz, String titre)
	{
		// Three separate keys are written; getModelDialog later tests only the dialog class key,
		// so the model class and title are read back as they were stored here.
		getProperties().setProperty("model.class", modelclazz.getName());
		getProperties().setProperty("modeldialog.class", modeldlgclazz.getName());
		getProperties().setProperty("modeldialog.titre", titre);
		return this;
	}
	
	/**
	 * Retourne la ModelDialog grace aux properties model.class, modeldialog.class
	 * et modeldialog.titre ; null si aucune modeldialog.class n'est definie
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public RunModelUpdate getModelDialog()
	{
		String modelclassname = getProperties().getProperty("model.class", "");
		String dlgclassname = getProperties().getProperty("modeldialog.class", "");
		String text = getProperties().getProperty("modeldialog.titre", "");
		// Without a stored dialog class there is nothing to build, so callers must handle null; an
		// empty model class or title does not stop the build.
		if(dlgclassname.isEmpty())
			return null;
		
		RunModelUpdate run = new RunModelUpdate();
		// The stored names are turned back into classes bounded by ModelObjectDlg and ModelObject,
		// and these bounds decide what the RunModelUpdate receives.
		Class<? extends ModelObjectDlg> clazz = BindingConverters.createsubClazz(dlgclassname, ModelObjectDlg.class);
		Class<? extends ModelObject> modelclazz = BindingConverters.createsubClazz(modelclassname, ModelObject.class);

		run.setDialogParams(clazz, modelclazz,text,
				new BindingConverters.ModelLigneConverter(modelclazz,null), new BindingConverters.ModelObjectConverter(null,null));
		
		return run;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, Color> getLigneColorMap()
	{
		// Builds a map from status code to Color. Example: setLigneColor(new RGB(255,0,0),
		// S.class, S.A) stores the class name and "lignecolor.A"="255,0,0". Here each constant of
		// that class is visited, the entry for A is split into 255, 0 and 0, and A.getStatus() is
		// mapped to DialogUtil.getColor of that RGB. Constants without an entry are skipped.
		String className = getProperties().getProperty("lignecolor.class", "");
		Map<Integer, Color> map = new HashMap<>();
		if(className.isEmpty())
			return map;

		Class<Enum<? extends IDataConstante.IENUM_STATUS>> clazz = BindingConverters.createsubClazz(className,IDataConstante.IENUM_STATUS.class);
		for(Enum<? extends IDataConstante.IENUM_STATUS> e : clazz.getEnumConstants())
		{
			String color = getProperties().getProperty("lignecolor."+ e.toString(), "");
			if(!color.isEmpty())
			{
				// The value must hold three comma-separated integers, as setLigneColor writes
				// them; a shorter or non-numeric value makes this throw.
				String []a = color.split(",");
				RGB rgb = new RGB(Integer.parseInt(a[0]),Integer.parseInt(a[01]),Integer.parseInt(a[02]));
				// Keyed by getStatus(), so two constants with the same status code keep only the
				// colour of the later one in enum order.
				map.put(((IDataConstante.IENUM_STATUS) e).getStatus(), DialogUtil.getColor(rgb));
			}
		}
		return map;
	}

	@Override
	public <E extends Enum<E> & IDataConstante.IENUM_STATUS> OptionSWTTableView setLigneColor(RGB rgb,Class<E> clazz, Enum<? extends E>... lststatus)
	{
		// Only one enum class is kept: a second call with another class replaces it, while entries
		// written earlier stay in the store under their constant names.
		getProperties().setProperty("lignecolor.class", clazz.getName());
		for(Enum<? extends E> status : lststatus)
		{
			// Each listed constant gets the same colour, stored as "red,green,blue" under its
			// toString() name; repeating a constant overwrites its colour.
			getProperties().setProperty("lignecolor."+ status.toString(), rgb.red + ","+rgb.green+","+rgb.blue);
		}
		return this;
	}
	
	
	/**
	 * Affichage Chart de la table. Les lignes seront sous forme de Serie chart en
	 * indexser sur les colonnes
	 * 
	 * @param titre
	 * @param xName
	 *            // nom de la colonne axe X
	 * @param indexName
	 *            //nom de la colonne qui servira d'index au series chart (les y
	 *            seront donc toutes les autres colonnes)
	 * @param converter
	 *            // specifie le converter de la colonne X
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public <T extends DataConverters.IDataConverter<Date>> OptionTableView.OptionTableViewProperties setDisplayChart(String titre, String xName, String indexName, Class<T> converter)
	{
		return optionview.setDisplayChart(titre, xName, indexName, converter);
	}

	/**
	 * These forwarding methods return what the wrapped object returns, typed as
	 * IOptionTableViewProperties, so a call chain continued after them no longer reaches the
	 * SWT-only setters.
	 */
	@Override
	public IOptionTableViewProperties setTableOpt(IOptionConstante.TABLE_OPT... opt) 
	{
		return optionview.setTableOpt(opt);
	}

	@Override
	public IOptionTableViewProperties setTableOptLibelle(IOptionConstante.TABLE_OPT tb, String libelle)
	{
		return optionview.setTableOptLibelle(tb, libelle);
	}
	
	@Override
	public List<IOptionConstante.TABLE_OPT> getTableOpt(boolean isModifier)
	{
		return optionview.getTableOpt(isModifier);
	}
	
	@Override
	public List<IOptionConstante.TABLE_OPT> getTableOpt()
	{
		return optionview.getTableOpt();
	}
	
	@Override
	public List<IOptionConstante.TABLE_OPT> getTableOpt(IOptionConstante.PLACE place,Boolean modifier)
	{
		return optionview.getTableOpt(place,modifier);
	}
	
	@Override
	public Map<IOptionConstante.TABLE_OPT,String> getTableOptLibelles()
	{
		return optionview.getTableOptLibelles();
	}
	
	@Override
	public IOptionTableViewProperties setFiltreDate(String coldate, String libelleWidget)
	{
		return optionview.setFiltreDate(coldate, libelleWidget);
	}

	@Override
	public IOptionTableViewProperties setIndexColors(String colIndex) {
		return optionview.setIndexColors(colIndex);
	}

	@Override
	public IOptionTableViewProperties setFilterCols(String... cols)
	{
		return optionview.setFilterCols(cols);
	}

	@Override
	public IOptionTableViewProperties setFilterCols(String[] cols, String[] formater) {
		return optionview.setFilterCols(cols, formater);
	}

	@Override
	public List<String> getFilterCols() {
		return optionview.getFilterCols();
	}

	@Override
	public List<String> getFormaterCols() {
		return optionview.getFormaterCols();
	}

	@Override
	public ViewProperties getProperties() {
		// All SWT keys written by this class land in the wrapped object's store, next to the keys
		// the wrapped object keeps itself.
		return optionview.getProperties();
	}
	
	@Override
	public List<String> getHiddenCols()
	{
		return optionview.getHiddenCols();
	}
	
	@Override
	public void setViewerFilter(Class<? extends ViewerFilter> viewfilterclazz)
	{
		getProperties().setProperty("viewerfilter.class", viewfilterclazz.getName());
	}
	
	@Override
	public ViewerFilter getViewerFilter()
	{
		String viewerfilterclassname = getProperties().getProperty("viewerfilter.class", "");
		if(viewerfilterclassname.isEmpty())
			return null;
		// Returns null when setViewerFilter was never called; otherwise the stored class name is
		// passed to BindingConverters.createSubclass.
		return BindingConverters.createSubclass(viewerfilterclassname,ViewerFilter.class);
	}
	
	@Override
	public IOptionTableViewProperties setViewerFilterCol(String...colfilter)
	{
		return optionview.setViewerFilterCol(colfilter);
	}
	
	@Override
	public List<String> getViewerFilterCol()
	{
		return optionview.getViewerFilterCol();
	}
	
	@Override
	public String getTableViewTitle()
	{
		return optionview.getTableViewTitle();
	}
	
	@Override
	public Map<String,IConverter> getConverterCols()
	{
		return optionview.getConverterCols();
	}
	
	@Override
	public IOptionTableViewProperties setConverterCols(String[] cols, Class<? extends IConverter>[] converter)
	{
		return optionview.setConverterCols(cols,converter);
	}

	
	public OptionSWTTableView setTableOptCallBack(IOptionConstante.TABLE_OPT opt,Class<? extends ICallBackTable> clazz,String ...cols)
	{
		// Sets the operation through setTableOpt first, because getTableOptCallbacks ignores any
		// operation whose own property is not "true".
		setTableOpt(opt);
		this.getProperties().setProperty(opt.toString()+".callBack.class", clazz.getName());
		for(int i= 0; i< cols.length ; i ++)
		{
			// Columns are numbered from zero: cols "a","b" give "<opt>.callBack.col0"="a" and
			// "<opt>.callBack.col1"="b".
			this.getProperties().setProperty(opt.toString()+".callBack.col"+i, cols[i]);
		}
		return this;
	}
	
	@Override
	public Map<IOptionConstante.TABLE_OPT,ICallBackTable> getTableOptCallbacks()
	{
		Map<IOptionConstante.TABLE_OPT,ICallBackTable> mapOpt = new HashMap<>();
		for(IOptionConstante.TABLE_OPT tb : IOptionConstante.TABLE_OPT.values())
		{
			// An option counts only when its property reads "true", ignoring case; a missing
			// property defaults to "false" and the option is skipped.
			if("true".equalsIgnoreCase(optionview.getProperties().getProperty(tb.toString(),Boolean.FALSE.toString())))
			{
				String classname = this.getProperties().getProperty(tb.toString()+".callBack.class", "");
				if(!classname.isEmpty()) 
				{
					ICallBackTable callback = BindingConverters.createSubclass(classname,ICallBackTable.class);
					// The cast requires the wrapped object to be an
					// OptionTableView.OptionTableViewProperties. The columns are read as a list
					// under the ".callBack.col" prefix that setTableOptCallBack numbers.
					List<String> cols = ((OptionTableView.OptionTableViewProperties) optionview).getPropertyList(tb.toString()+".callBack.col", "", String.class);
					callback.setCols(cols.toArray(new String[cols.size()]));
					mapOpt.put(tb, callback);
				}
			}
		}
		return mapOpt;
	}
	
	
	public OptionSWTTableView setTableOptEnable(IOptionConstante.TABLE_OPT opt,Class<? extends IEnableTable> clazz,String parent,String child)
	{
		// As with callbacks, the operation is set first so that getTableOptEnable will consider
		// it.
		setTableOpt(opt);
		this.getProperties().setProperty(opt.toString()+".enable.class", clazz.getName());
		this.getProperties().setProperty(opt.toString()+".enable.parent", parent);
		this.getProperties().setProperty(opt.toString()+".enable.child", child);
		return this;
	}
	
	@Override
	public Map<IOptionConstante.TABLE_OPT,IEnableTable> getTableOptEnable()
	{
		Map<IOptionConstante.TABLE_OPT,IEnableTable> mapOpt = new HashMap<>();
		for(IOptionConstante.TABLE_OPT tb : IOptionConstante.TABLE_OPT.values())
		{
			// Same selection rule as getTableOptCallbacks: only operations whose property reads
			// "true" and that have a stored class name get an entry.
			if("true".equalsIgnoreCase(optionview.getProperties().getProperty(tb.toString(),Boolean.FALSE.toString())))
			{
				String classname = this.getProperties().getProperty(tb.toString()+".enable.class", "");
				if(!classname.isEmpty()) 
				{
					IEnableTable enable = BindingConverters.createSubclass(classname,IEnableTable.class);
					String colParent = this.getProperties().getProperty(tb.toString()+".enable.parent", "");
					String colChild = this.getProperties().getProperty(tb.toString()+".enable.child", "");
					// Parent and child column names are passed as stored, or as empty strings if
					// they were never stored.
					enable.setData(colParent, colChild);
					mapOpt.put(tb, enable);
				}
			}
		}
		return mapOpt;
	}
	
	/**
	 * The start date is held only by the wrapped object; nothing in this class reads it.
	 */
	@Override
	public IOptionTableViewProperties setDateDebut(String dateDebut)
	{
		return optionview.setDateDebut(dateDebut);
	}
	
	@Override
	public String getDateDebut()
	{
		return optionview.getDateDebut();
	}
}
