package com.mirilio.tgs.base.model;

/**
 * Types des colonnes, actions des dialogues de modèle et motifs qui typent une colonne d'après son
 * nom (comparé en minuscules à ".*motif.*").
 */
public interface IDataConstante {

	public enum ModelElementData { StringColumn, NumberColumn, KeyColumn, DateColumn };

	public enum MODEL_ACTION { CREATE, MAJ, RECT, DELETE };

	/**
	 * Énumération d'états de ligne ; getStatus() est le code lu dans la ligne.
	 */
	public interface IENUM_STATUS {
		int getStatus();
	}

	/**
	 * Clés primaires et étrangères des tables du serveur : "TABLE:pk_Nom", "TABLE:fk_Nom".
	 */
	public static final String[] keyPatterns = { "pk_", "fk_" };

	public static final String[] datePatterns = { "date" };

	public static final String[] NumberPatterns = { "(^|:)nb", "nombre", "volume", "count" };
}
