package melmevan.tlsi.norme;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Ligne de specialiteCorresp.csv (avec titres) : service TLSI;code spécialité;code spécialité AMO.
 */
public class SpecialiteCorresp {
	@BindingCSV(0)
	String service;
	@BindingCSV(1)
	String codeSpecialite;
	@BindingCSV(2)
	String codeSpecialiteAMO;
}
