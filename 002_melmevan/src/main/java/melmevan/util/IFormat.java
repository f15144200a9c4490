package melmevan.util;

import melmevan.table.util.IFormatable;

/**
 * Mise en forme d'une ligne (GroupData, ligne de table) pour l'affichage.
 */
public interface IFormat {
	String getName();

	String format(IFormatable data);

	String formatElement(int i, IFormatable data);
}
