package com.mirilio.tgs.swt.view.listener;

/**
 * Prévenu quand un filtre de la vue change de valeur.
 */
public interface IViewerFilterListener {

	public enum VIEWER_FILTER_PARAMETER { FILTER_DATE };

	void notify(VIEWER_FILTER_PARAMETER param, String value);
}
