package com.mirilio.tgs.base.model;

import com.mirilio.tgs.base.model.IDataConstante.ModelElementData;

import java.util.List;

/**
 * Source des lignes d'une vue de table : entêtes, lignes, type des colonnes.
 */
public interface IModelLigneProvider extends IModelIndexProvider {

	String[] getEntetes();

	/**
	 * La liste elle-même : ajouter ou retirer ici change les lignes du fournisseur.
	 */
	List<? extends IModelLigne> getModelLigne() throws Exception;

	Class<? extends IModelLigne> getModelClass();

	ModelElementData getColType(String col);

	/**
	 * Nouvelle ligne vide, ajoutée aux lignes du fournisseur.
	 */
	IModelLigne createLigne();

	/**
	 * @return vrai quand les lignes sont à relire
	 */
	boolean listChanged(List<? extends IModelLigne> wrappedlist);
}
