package melmevan.tlsi.norme;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Ligne de attributSpecialite.csv (avec titres) : service TLSI;code profession. La spécialité n'est transmise au
 * service que pour les professions listées.
 */
public class AttributSpecialite {
	@BindingCSV(0)
	String service;
	@BindingCSV(1)
	String profession;
}
