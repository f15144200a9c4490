/*
 * Gathers what was read from one CPS card of a given format: card identity, holder information and
 * billing situations. After construction with the format, the caller passes ASN1CPSObject lists to
 * addInfoCarte, addInfoPS and addSituations. For CPS2TER each of these builds the CPS2TER
 * subclass, and for any other format the base class. The label getters likewise return
 * format-dependent names.
 */
package melmevan.tlsi.crypto.cps;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Traitement générique des informations d'une carte CPS
 */
public class CarteCPS implements ICarteCPS{
	List<SituationCPS> lstSituations = new ArrayList<SituationCPS>();
	InfoPS infoPS=null;
	InfoCarte infoCarte=null;
	FORMAT_CARTE_CPS formatCarte;

	/**
	 * Any format other than CPS2TER, including CPS3, yields the base SituationCPS; a null format
	 * throws NullPointerException in the switch.
	 */
	private SituationCPS createSituationCPS(ASN1CPSObject objectCPS){
		switch (formatCarte) {
		case CPS3:
			return new SituationCPS(objectCPS);
		case CPS2TER:
			return new CarteCPS2Ter.SituationCPS2Ter(objectCPS);
		default:
			return new SituationCPS(objectCPS);
		}
	}
	public static CarteCPS createCarteCPS(FORMAT_CARTE_CPS format){
		return new CarteCPS(format);
	}


	public CarteCPS(FORMAT_CARTE_CPS format){
		this.formatCarte = format;
	}
	public List<SituationCPS> getLstSituations() {
		return lstSituations;
	}


	public FORMAT_CARTE_CPS getFormatCarte(){
		return formatCarte;
	}


	public InfoPS getInfoPS() {
		return infoPS;
	}

	public InfoCarte getInfoCarte() {
		return infoCarte;
	}
	public String getSituationLabel(){
		return "CPS_SIT_FACT";
	}

	/**
	 * %02d pads to two digits, so situation 3 gives "CPS_ACTIVITY_03_PS" and 12 gives
	 * "CPS_ACTIVITY_12_PS".
	 */
	public String getActiviteLabel(int situation) {
		if (formatCarte == FORMAT_CARTE_CPS.CPS2TER){
			return String.format("CPS2TER_ACTIVITY_%02d_PS", situation);
		}
		return String.format("CPS_ACTIVITY_%02d_PS", situation);
	}

	public String[] getInfoPSLabel(){
		if (formatCarte == FORMAT_CARTE_CPS.CPS2TER){
			return new String[] {"CPS2_NAME_PS", "CPS2TER_INFO_PS","CPS2TER_QUAL_PS"};
		}
		return new String[] {"CPS_NAME_PS", "CPS_INFO_PS"};
	}

	public String getInfoCarteLabel(){
		if (formatCarte == FORMAT_CARTE_CPS.CPS2TER){
			return "CPS2TER_ID_CARD";
		}
		return "CPS_ID_CARD";
	}


	/**
	 * Each call replaces any earlier InfoCarte, which is labelled with getInfoCarteLabel.
	 */
	public void addInfoCarte(List<ASN1CPSObject> lstObjectInfoCarte){
		switch (formatCarte) {
		case CPS3:
			infoCarte = new InfoCarte();
			break;
		case CPS2TER:
			infoCarte = new CarteCPS2Ter.InfoCarteCPS2ter();
			break;
		default:
			infoCarte = new InfoCarte();
			break;
		}
		infoCarte.addInfo(getInfoCarteLabel(), lstObjectInfoCarte);
	}


	/**
	 * The InfoPS subtype is chosen only on the first call; later calls add into the same object.
	 */
	public void addInfoPS(String label, List<ASN1CPSObject> lstobjectCPS){
		if (infoPS == null){
			switch (formatCarte) {
			case CPS3:
				infoPS = new InfoPS();
				break;
			case CPS2TER:
				infoPS = new CarteCPS2Ter.InfoPSCPS2ter();
				break;
			default:
				infoPS = new InfoPS();
				break;
			}
		}
		infoPS.add(label, lstobjectCPS);
	}

	/**
	 * Sets the shared situation label on the caller's objects before wrapping them; situations
	 * accumulate across calls.
	 */
	public void addSituations(List<ASN1CPSObject> lstobjectCPS){
		for(ASN1CPSObject objectCPS:lstobjectCPS){
			objectCPS.setLabel(getSituationLabel());
			SituationCPS sit = createSituationCPS(objectCPS);
			lstSituations.add(sit);
		}
	}


	public String toString(){
		StringBuilder strb = new StringBuilder();
		strb.append("******TRACE CPS******\n");
		// No line break follows the format, so the next section's text starts on the same line.
		strb.append("formatCarte="+formatCarte.toString());
		if (infoCarte != null){
			strb.append(infoCarte);
		}
		if (infoPS != null){
			strb.append(infoPS);
		}
		if (lstSituations != null){
			for(SituationCPS sit:lstSituations){
				strb.append(sit);
			}
		}
		return strb.toString();
	}

}
