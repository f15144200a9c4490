/*
 * Keeps every setting of a table view as text entries in one ViewProperties: a "true" flag under
 * each enabled TABLE_OPT name, custom labels under "<option>.libelle", chart and date-filter keys,
 * and lists spread over numbered keys. Setters write entries and return the same object so calls
 * can be chained, and getters read the entries back, so a getter sees only what a setter or loaded
 * properties wrote. setDisplayChart and setFiltreDate also enable CHART or DATEEFFET, and
 * getConverterCols pairs two parallel lists by position.
 */
package com.renrovan.ui.view.option;

import com.mirilio.tgs.base.converter.DataConverters;
import com.renrovan.ui.core.converter.BindingConverters;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * Options d'une vue de table.
 */
public class OptionTableView {

	/**
	 * Chaque réglage est une propriété texte ; une liste est rangée sous prefixe0, prefixe1...
	 */
	public static class OptionTableViewProperties implements IOptionTableViewProperties {

		private static final String FILTER_COL = "filter.col";
		private static final String FORMATER_COL = "formater.col";
		private static final String HIDDEN_COL = "hidden.col";
		private static final String VIEWERFILTER_COL = "viewerfilter.col";
		private static final String CONVERTER_COL = "converter.col";
		private static final String CONVERTER_CLASS = "converter.class";
		private static final String DATE_DEBUT = "menu.filtre.date.debut";

		private final ViewProperties properties;
		private final String title;

		public OptionTableViewProperties(String viewName, String title) {
			this.properties = new ViewProperties(viewName);
			this.title = title;
		}

		/**
		 * A null converter writes nothing, so an earlier chart.converter.Date entry stays in
		 * place; CHART is then enabled through setTableOpt, which returns this same object.
		 */
		@Override
		public <T extends DataConverters.IDataConverter<Date>> OptionTableViewProperties setDisplayChart(String titre, String xName, String indexName, Class<T> converter) {
			properties.setProperty("chart.title", titre);
			properties.setProperty("chart.title.xName", xName);
			properties.setProperty("chart.title.indexName", indexName);
			if (converter != null)
				properties.setProperty("chart.converter.Date", converter.getName());
			return setTableOpt(TABLE_OPT.CHART);
		}

		@Override
		public OptionTableViewProperties setTableOpt(TABLE_OPT... opt) {
			// This class only ever writes "true" here; no setter turns an option off.
			for (TABLE_OPT tb : opt)
				properties.setProperty(tb.toString(), Boolean.TRUE.toString());
			return this;
		}

		@Override
		public OptionTableViewProperties setTableOptLibelle(TABLE_OPT tb, String libelle) {
			properties.setProperty(tb.toString() + ".libelle", libelle);
			return this;
		}

		@Override
		public List<TABLE_OPT> getTableOpt(boolean isModifier) {
			return getTableOpt(null, isModifier);
		}

		@Override
		public List<TABLE_OPT> getTableOpt() {
			return getTableOpt(null, null);
		}

		@Override
		public List<TABLE_OPT> getTableOpt(PLACE place, Boolean modifier) {
			List<TABLE_OPT> lst = new ArrayList<>();
			for (TABLE_OPT tb : TABLE_OPT.values()) {
				// The case-insensitive check accepts "TRUE" from loaded properties, while a
				// missing key or any other text means disabled; results follow enum declaration
				// order, not the order options were set.
				if (!"true".equalsIgnoreCase(properties.getProperty(tb.toString(), "false")))
					continue;
				if (place != null && tb.getPlace() != place)
					continue;
				// A null place or modifier skips that test; otherwise modifier must match whether
				// the option has a MODEL_ACTION. With SUPPR and CHART enabled,
				// getTableOpt(PLACE.MENU_BAR, true) gives [SUPPR] and getTableOpt(false) gives
				// [CHART].
				if (modifier != null && modifier != (tb.getAction() != null))
					continue;
				lst.add(tb);
			}
			return lst;
		}

		@Override
		public Map<TABLE_OPT, String> getTableOptLibelles() {
			// The map holds every constant, enabled or not, so callers can look up any option's
			// text.
			Map<TABLE_OPT, String> map = new EnumMap<>(TABLE_OPT.class);
			for (TABLE_OPT tb : TABLE_OPT.values())
				map.put(tb, properties.getProperty(tb.toString() + ".libelle", tb.getLibelle()));
			return map;
		}

		@Override
		public OptionTableViewProperties setFiltreDate(String coldate, String libelleWidget) {
			properties.setProperty("menu.filtre.date.colName", coldate);
			properties.setProperty("menu.filtre.date.libelle", libelleWidget);
			return setTableOpt(TABLE_OPT.DATEEFFET);
		}

		@Override
		public OptionTableViewProperties setIndexColors(String colIndex) {
			properties.setProperty("menu.index.color.colName", colIndex);
			return this;
		}

		@Override
		public OptionTableViewProperties setFilterCols(String... cols) {
			setPropertyList(FILTER_COL, cols);
			return this;
		}

		/**
		 * Both lists are replaced, formatters first; a formatter pairs with a column by index, so
		 * formater[1] belongs to cols[1].
		 */
		@Override
		public OptionTableViewProperties setFilterCols(String[] cols, String[] formater) {
			setPropertyList(FORMATER_COL, formater);
			return setFilterCols(cols);
		}

		@Override
		public List<String> getFilterCols() {
			return getPropertyList(FILTER_COL, "", String.class);
		}

		@Override
		public List<String> getFormaterCols() {
			return getPropertyList(FORMATER_COL, "", String.class);
		}

		@Override
		public List<String> getHiddenCols() {
			return getPropertyList(HIDDEN_COL, "", String.class);
		}

		@Override
		public ViewProperties getProperties() {
			return properties;
		}

		@Override
		public OptionTableViewProperties setViewerFilterCol(String... colfilter) {
			setPropertyList(VIEWERFILTER_COL, colfilter);
			return this;
		}

		@Override
		public List<String> getViewerFilterCol() {
			return getPropertyList(VIEWERFILTER_COL, "", String.class);
		}

		@Override
		public String getTableViewTitle() {
			return title;
		}

		/**
		 * Un convertisseur créé par colonne, par son nom de classe ; une classe qui ne se crée pas
		 * est laissée de côté.
		 */
		@Override
		public Map<String, IConverter> getConverterCols() {
			// LinkedHashMap keeps column order; the loop stops at the shorter list, so 3 columns
			// with 2 class names give the third column no converter.
			Map<String, IConverter> map = new LinkedHashMap<>();
			List<String> cols = getPropertyList(CONVERTER_COL, "", String.class);
			List<String> classes = getPropertyList(CONVERTER_CLASS, "", String.class);
			for (int i = 0; i < cols.size() && i < classes.size(); i++) {
				IConverter c = BindingConverters.createSubclass(classes.get(i), IConverter.class);
				if (c != null)
					map.put(cols.get(i), c);
			}
			return map;
		}

		@Override
		public OptionTableViewProperties setConverterCols(String[] cols, Class<? extends IConverter>[] converter) {
			// Classes are stored by name because properties hold only text; getConverterCols turns
			// the names back into instances.
			String[] names = new String[converter.length];
			for (int i = 0; i < converter.length; i++)
				names[i] = converter[i].getName();
			setPropertyList(CONVERTER_COL, cols);
			setPropertyList(CONVERTER_CLASS, names);
			return this;
		}

		/**
		 * Le filtre de date part de cette date, appliqué dès l'ouverture de la vue.
		 */
		@Override
		public OptionTableViewProperties setDateDebut(String dateDebut) {
			properties.setProperty(DATE_DEBUT, dateDebut);
			properties.setProperty("menu.filtre.date.current", "true");
			return this;
		}

		@Override
		public String getDateDebut() {
			// Empty string when no start date has been set.
			return properties.getProperty(DATE_DEBUT, "");
		}

		/**
		 * Valeurs de prefix0, prefix1... jusqu'à la première absente ; def tient lieu d'une valeur
		 * nulle.
		 */
		public List<String> getPropertyList(String prefix, String def, Class<String> clazz) {
			List<String> lst = new ArrayList<>();
			// Reading stops at the first missing index, so if prefix1 is absent, prefix2 and later
			// are not returned even when present.
			for (int i = 0; properties.containsKey(prefix + i); i++)
				lst.add(clazz.cast(properties.getProperty(prefix + i, def)));
			return lst;
		}

		private void setPropertyList(String prefix, String[] values) {
			// Old entries are removed up to the first gap before writing, so a shorter new list
			// leaves no stale keys: with 3 old entries and 1 new, prefix1 and prefix2 go and
			// prefix0 is rewritten.
			for (int i = 0; properties.remove(prefix + i) != null; i++)
				;
			// A null element is stored as "" because a Properties table cannot hold a null value.
			for (int i = 0; i < values.length; i++)
				properties.setProperty(prefix + i, values[i] == null ? "" : values[i]);
		}
	}
}
