package com.renrovan.ui.view.option;

import com.mirilio.tgs.base.model.IDataConstante.MODEL_ACTION;

/**
 * Options des vues de table : texte du bouton ou de l'entrée de menu, action sur le modèle et
 * place (barre sous la table ou menu du clic droit). Le nom de la constante est la clé de
 * l'option dans les propriétés de la vue.
 */
public interface IOptionConstante {

	public enum PLACE { CLIC_DROIT, MENU_BAR };

	public enum TABLE_OPT {
		SUPPR("Supprimer", MODEL_ACTION.DELETE, PLACE.MENU_BAR),
		NOUVEAU("Nouveau", MODEL_ACTION.CREATE, PLACE.MENU_BAR),
		SELECT_ALL("Tous", null, PLACE.MENU_BAR),
		SELECT_NONE("Aucun", null, PLACE.MENU_BAR),
		DATEEFFET("Date d'effet", null, PLACE.MENU_BAR),
		MODIFIER("Modifier", MODEL_ACTION.RECT, PLACE.CLIC_DROIT),
		MAJ("Mettre \u00e0 jour", MODEL_ACTION.MAJ, PLACE.CLIC_DROIT),
		SUPPR_LIGNE("Supprimer la ligne", MODEL_ACTION.DELETE, PLACE.CLIC_DROIT),
		CHART("Graphique", null, PLACE.CLIC_DROIT),
		CONTENT("Ouvrir le dossier", null, PLACE.CLIC_DROIT);

		private final String libelle;
		private final MODEL_ACTION action;
		private final PLACE place;

		TABLE_OPT(String libelle, MODEL_ACTION action, PLACE place) {
			this.libelle = libelle;
			this.action = action;
			this.place = place;
		}

		public String getLibelle() {
			return libelle;
		}

		/**
		 * null pour une option qui ne change pas le modèle.
		 */
		public MODEL_ACTION getAction() {
			return action;
		}

		public PLACE getPlace() {
			return place;
		}
	}
}
