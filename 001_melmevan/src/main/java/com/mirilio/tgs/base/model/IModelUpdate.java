package com.mirilio.tgs.base.model;

/**
 * Lecture et enregistrement d'un modèle.
 */
public interface IModelUpdate<T> {

	T getModel() throws Exception;

	void updateModel(T model) throws Exception;
}
