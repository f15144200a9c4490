package com.renrovan.ui.view.option;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;

/**
 * Options d'un dialogue de modèle.
 */
public class OptionModelView {

	public static class OptionModelViewProperties extends ViewProperties {

		private static final long serialVersionUID = 1L;

		public OptionModelViewProperties() {
			super(OptionModelView.class.getSimpleName());
		}

		/**
		 * Action du dialogue rangé sous key (le nom de la classe du dialogue).
		 */
		public OptionModelViewProperties registerActionProperty(String key, MODEL_ACTION action) {
			setProperty(key + ".action", action.toString());
			return this;
		}

		/**
		 * null quand aucune action n'est rangée sous key.
		 */
		public MODEL_ACTION getAction(String key) {
			String s = getProperty(key + ".action", "");
			return s.isEmpty() ? null : MODEL_ACTION.valueOf(s);
		}
	}
}
