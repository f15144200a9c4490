/*
 * Lists the outcomes of an AT lookup. Each one has a display message, a short code returned by
 * getValue and toString, and a card-block flag that is set only for BLOCK1 to BLOCK3. convertInd
 * works in the other direction from ATRechInd.convertAT, turning an indicator string into one
 * representative outcome.
 */
package melmevan.enums;

import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

public enum ATresultat {

	NULL("", ""),
	BLOCK2("FSE Au risque AT (Bloc 2)", "2",true),
	BLOCK3("FSE Au risque AT (Bloc 3)", "3",true),
	BLOCK1("FSE Au risque AT (Bloc 1)", "1",true),
	PAPIER("FEUILLE DE SOINS PAPIER", "p"),
	FSE_ATV("Le régime accepte l'envoi d'une FSE AT > FSE AT ","F"),
	FSE_ATD("Le régime accepte l'envoi d'une FSE AT > FSE AT (sesam sans vitale)","f"),
	PAP_AT("Le régime n'accepte pas l'envoi d'une FSE AT > FEUILLE PAPIER AU RISQUE AT","P"),
	FSE_MA("FSE AU RISQUE MALADIE (sesam sans vitale)","M"),
	/**
	 * Its code is empty, like NULL's, so the value alone does not tell the two apart.
	 */
	FSE_FORC("FSE  (Forcage) ",""),
	MALADIE("Vous devez établir une FSE en Nature Assurance Maladie","m"),
	PAS_FSE_ACVP("Pas de FSE pour les Accidents de la vie privée","X"),
	;

	final String message;
	final String value;
	final boolean blocAtCarte;

	ATresultat(String message, String value, boolean blocAtCarte) {
		this.message = message;
		this.value = value;
		this.blocAtCarte = blocAtCarte;
	}
	
	/**
	 * Leaves blocAtCarte false; only the three BLOCK entries use the three-argument form.
	 */
	ATresultat(String message,String value) {
		this.message = message;
		this.value = value;
		this.blocAtCarte = false;
	}

	public final String getMessage() {
		return message;
	}

	public final String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}

	public final boolean isBlocATCarte() {
		return blocAtCarte;
	}


	public final static ATresultat convertInd(String fse,String sd){
		fse = StringUtils.notNull(fse);
		sd = StringUtils.notNull(sd);
		ATRechInd rst = EnumUtil.getEnumValue(ATRechInd.class, fse);
		if(rst==null)
			return null;
		// Each indicator picks one outcome, such as FSE_AS giving FSE_MA and FSE_AT giving
		// FSE_ATV. Passing that outcome through the switch in ATRechInd.convertAT yields the same
		// indicator again.
		switch (rst) {
		case NULL:return NULL;
		case FSP: return PAPIER;
		case FSE_ATD: return FSE_ATD;
		case FSE_AS:
			return FSE_MA;
		case FSE_AT: 
			return FSE_ATV;
		default: return null;
		}
	}


}
