/*
 * Collects the card's general data objects, each relabelled with the name it was read under.
 * Prints them in the order they were added, after a heading line.
 */
package melmevan.tlsi.crypto.cps;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Données générales de la carte (objet CPS_ID_CARD), gardées telles que lues.
 */
public class InfoCarte {
	List<ASN1CPSObject> lstInfo = new ArrayList<ASN1CPSObject>();

	/**
	 * An empty list adds nothing; repeated calls append.
	 */
	public void addInfo(String label, List<ASN1CPSObject> lstobjectCPS) {
		for (ASN1CPSObject o : lstobjectCPS) {
			o.setLabel(label);
			lstInfo.add(o);
		}
	}

	public String toString() {
		StringBuilder strb = new StringBuilder("======InfoCarte======\n");
		for (ASN1CPSObject o : lstInfo) {
			strb.append(o);
		}
		return strb.toString();
	}
}
