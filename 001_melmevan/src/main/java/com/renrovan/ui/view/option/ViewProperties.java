/*
 * A java.util.Properties table that also carries the name of its view, fixed at construction.
 */
package com.renrovan.ui.view.option;

import java.util.Properties;

/**
 * Propriétés d'une vue, sous son nom.
 */
public class ViewProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private final String viewName;

	public ViewProperties(String viewName) {
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}
}
