/*
 * Enumerates the FSE/FSP indicator derived from an AT lookup, with static helpers that produce it.
 * convertAT resolves a string to an ATresultat through EnumUtil and groups the results. createInd
 * resolves an indicator string and switches FSE_AT to FSE_ATD when the second code is "SD1".
 * mergeInd combines two indicators using isVitale and isFSE. toString returns the indicator
 * string, which is empty for NULL.
 */
package melmevan.enums;

import melmevan.listener.element.IValue;
import melmevan.util.EnumUtil;
import melmevan.util.StringUtils;

public enum ATRechInd {

	NULL(""),
	FSP("FSP"),
	FSE_AS("FSE_AS"),
	FSE_AT("FSE_AT"),
	FSE_ATD("FSE_ATD"),;

	private ATRechInd(String ind) {
		indFSE = ind;
	}

	private String indFSE;

	public final String getIndFSE() {
		return indFSE;
	}

	public final String toString() {
		return indFSE;
	}
	
	public final static ATRechInd convertAT(IValue resultat){
		return convertAT(resultat.getCurrentValue());
	}
	
	public final static ATRechInd convertAT(String resultat){
	 		// The input is passed through StringUtils.notNull before the lookup; if EnumUtil finds
	 		// no ATresultat, the method returns null.
	 		resultat = StringUtils.notNull(resultat);
			ATresultat res = EnumUtil.getEnumValue(ATresultat.class, resultat);
			if(res==null){
				return null;
			}
			// BLOCK1 to BLOCK3 and FSE_ATV give FSE_AT; PAPIER, PAP_AT and PAS_FSE_ACVP give FSP;
			// FSE_MA, MALADIE and FSE_FORC give FSE_AS. For example, BLOCK3 maps to FSE_AT.
			switch (res) {
			case NULL: return NULL;
			case BLOCK2:
			case BLOCK3:
			case BLOCK1:
			case FSE_ATV:
				return FSE_AT;
			case PAPIER:
				return FSP;
			case FSE_ATD:
				return FSE_ATD;
			case PAP_AT:
				return FSP;
			case FSE_MA:
			case MALADIE:
				return FSE_AS;
			case FSE_FORC:
				return FSE_AS;
			case PAS_FSE_ACVP:
				return FSP;
			default:
				return null;
			}
	}

	public final static ATRechInd createInd(String infofse,String sd) {
		ATRechInd res = EnumUtil.getEnumValue(ATRechInd.class, infofse);
		if(res==null){
			return null;
		}
		// When infofse resolves to FSE_AT and sd equals "SD1", the result is FSE_ATD; any other
		// sd, null included, leaves FSE_AT, and the other indicators are returned unchanged.
		boolean deg =  "SD1".equals(sd);
		switch (res) {
		case NULL:
		case FSP:
		case FSE_AS:
		case FSE_ATD:
			return res;
		case FSE_AT:
			return deg ? ATRechInd.FSE_ATD : ATRechInd.FSE_AT;
		default:
			return null;
		}
	}

	/**
	 * Fusionne deux indicateurs ; si atrech2 est null, atrech1 est retourné.
	 */
	public final static ATRechInd mergeInd(ATRechInd atrech1,ATRechInd atrech2){
		if(atrech2==null) 
			return atrech1;
		
		// atrech1 must not be null here, because a switch on a null enum throws
		// NullPointerException. FSP as the first argument always wins. FSE_AT merged with FSE_AS
		// gives FSE_AS, because FSE_AS is not Vitale. FSE_ATD merged with FSP gives FSP, because
		// FSP is not FSE.
		switch (atrech1) {
		case NULL : return atrech2;
		case FSP : return atrech1;
		case FSE_AS:
		case FSE_AT :
			return atrech2.isVitale() ? atrech1 : atrech2;
		case FSE_ATD: return atrech2.isFSE() ? atrech1 : atrech2;
		default:
			return null;
		}
	}

	/**
	 * Only NULL and FSE_AT answer true, whereas isFSE below answers false only for FSP.
	 */
	public boolean isVitale() {
		switch (this) {
		case NULL: return true;
		case FSP: return false;
		case FSE_AS:
			return false;
		case FSE_AT:
			return true;
		case FSE_ATD:
			return false;
		default:
			return false;
		}
	}

	public boolean isFSE() {
		switch (this) {
		case NULL: return true;
		case FSP: return false;
		case FSE_AS:
			return true;
		case FSE_AT:
			return true;
		case FSE_ATD:
			return true;
		default:
			return false;
		}
	}
}
