package com.renrovan.ui.view.option;

import com.mirilio.tgs.base.converter.DataConverters;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * Réglages d'une vue de table, gardés dans ses ViewProperties.
 */
public interface IOptionTableViewProperties extends IOptionConstante {

	<T extends DataConverters.IDataConverter<Date>> OptionTableView.OptionTableViewProperties setDisplayChart(String titre, String xName, String indexName, Class<T> converter);

	IOptionTableViewProperties setTableOpt(TABLE_OPT... opt);

	IOptionTableViewProperties setTableOptLibelle(TABLE_OPT tb, String libelle);

	/**
	 * Options actives qui changent le modèle (isModifier) ou qui ne le changent pas.
	 */
	List<TABLE_OPT> getTableOpt(boolean isModifier);

	List<TABLE_OPT> getTableOpt();

	/**
	 * Options actives à cette place ; modifier null : toutes.
	 */
	List<TABLE_OPT> getTableOpt(PLACE place, Boolean modifier);

	/**
	 * Texte de chaque option : le texte donné, sinon celui de l'option.
	 */
	Map<TABLE_OPT, String> getTableOptLibelles();

	IOptionTableViewProperties setFiltreDate(String coldate, String libelleWidget);

	IOptionTableViewProperties setIndexColors(String colIndex);

	IOptionTableViewProperties setFilterCols(String... cols);

	IOptionTableViewProperties setFilterCols(String[] cols, String[] formater);

	List<String> getFilterCols();

	List<String> getFormaterCols();

	List<String> getHiddenCols();

	ViewProperties getProperties();

	IOptionTableViewProperties setViewerFilterCol(String... colfilter);

	List<String> getViewerFilterCol();

	String getTableViewTitle();

	Map<String, IConverter> getConverterCols();

	IOptionTableViewProperties setConverterCols(String[] cols, Class<? extends IConverter>[] converter);

	IOptionTableViewProperties setDateDebut(String dateDebut);

	String getDateDebut();
}
