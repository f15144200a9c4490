/*
 * Holds a CPS3 card's holder records, an info object and a name object, and reads tagged fields
 * from them. add routes the first object of a list by its label. Each getter decodes through
 * ASN1CPSObject.decodeValue with a TAG_INFOPS_CPS3 or TAG_NAMEPS_CPS3 descriptor and returns ""
 * when the needed record is missing.
 */
package melmevan.tlsi.crypto.cps;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;

import java.util.List;

/**
 * Information User de la carte CPS
 */
public class InfoPS{
	ASN1CPSObject cpsInfoPS;
    ASN1CPSObject cpsNamePS;
	
	/**
	 * Only the first list element is kept and relabelled; an empty list or any other label, such
	 * as "CPS2TER_INFO_PS", changes nothing, and a repeated label replaces the earlier object.
	 */
	public void add(String label, List<ASN1CPSObject> lstobjectCPS){
		if (lstobjectCPS.size() > 0){
			if (label.equals("CPS_NAME_PS")){
		    	cpsNamePS = lstobjectCPS.get(0);
		    	cpsNamePS.setLabel(label);
		    }
		    else if (label.equals("CPS_INFO_PS")){
		    	cpsInfoPS = lstobjectCPS.get(0);
		    	cpsInfoPS.setLabel(label);
		    }
		}
	
	}
	
	
	public boolean hasInfoPS(){
    	if (cpsInfoPS != null) return true;
    	return false;
    }
	
	public boolean hasNamePS(){
    	if (cpsNamePS != null) return true;
    	return false;
    }
	
	public String getTypeCarteCPS(){
		return (hasInfoPS())?cpsInfoPS.decodeValue(ICarteCPS.TAG_INFOPS_CPS3.TYPE_CARTE):"";
	}
	
	public String getIDPorteurCarte(){
		return (hasInfoPS())?cpsInfoPS.decodeValue(ICarteCPS.TAG_INFOPS_CPS3.ID_PORTEUR_CARTE):"";
	}
	
	public String getNomExercice(){
		return (hasInfoPS())?cpsInfoPS.decodeValue(ICarteCPS.TAG_INFOPS_CPS3.NOM_EXERCICE):"";
	}
	
	public String getInfoPSValue(ICarteCPS.TAG_INFOPS_CPS3 tagInfoPS){
		return (hasInfoPS())?cpsInfoPS.decodeValue(tagInfoPS):"";
	}
	
	public String getNamePSValue(ICarteCPS.TAG_NAMEPS_CPS3 tagNamePS){
		return (hasNamePS())?cpsNamePS.decodeValue(tagNamePS):"";
	}
	
	public String getSpecialiteRPPS(){
		return (hasInfoPS())?cpsInfoPS.decodeValue(ICarteCPS.TAG_INFOPS_CPS3.SPE_RPPS):"";
	}
	

	public String getCodeProfession(){
		return (hasInfoPS())?cpsInfoPS.decodeValue(ICarteCPS.TAG_INFOPS_CPS3.CODE_PROFESSION):"";
	}

	
	/**
	 * Prints every enum descriptor and marks fields the stored record lacks as absent.
	 */
	public String toString(){
		StringBuilder strb = new StringBuilder("======InfoPS======\n");
		if(hasInfoPS()){
			strb.append(cpsInfoPS.displayValues(ICarteCPS.TAG_INFOPS_CPS3.values()));
		}
		if (hasNamePS()){
			strb.append(cpsNamePS.displayValues(ICarteCPS.TAG_NAMEPS_CPS3.values()));
		}
		return strb.toString(); 
	}

}
