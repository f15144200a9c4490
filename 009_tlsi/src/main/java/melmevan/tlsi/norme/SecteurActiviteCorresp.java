package melmevan.tlsi.norme;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Ligne de secteurActiviteCorresp.csv (avec titres) : secteur d'activité de la carte CPS;secteur d'activité RPPS.
 */
public class SecteurActiviteCorresp {
	@BindingCSV(0)
	String secteurCPS;
	@BindingCSV(1)
	String secteurRPPS;
}
