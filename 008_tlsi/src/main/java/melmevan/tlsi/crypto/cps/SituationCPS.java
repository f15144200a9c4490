/*
 * Holds one decoded situation object and the activity objects added to it afterwards through
 * addActivite. The two enums give each field's DER tag, label and decoding. ASN1CPSObject's
 * decodeValue and displayValues use them to read one field or to print them all. The getters read
 * fields of the situation or of its first activity.
 */
package melmevan.tlsi.crypto.cps;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;
import melmevan.tlsi.bc.wrapper.ASN1CPSObject.DECODE_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * Une situation d'exercice de la carte (un enregistrement de CPS_SIT_FACT) et ses données d'activité
 * (CPS_ACTIVITY_nn_PS, nn le numéro logique de la situation).
 */
public class SituationCPS {

	/**
	 * Champs d'une situation.
	 */
	public enum TAG_SITUATION implements ASN1CPSObject.IDecodeASNString {
		/**
		 * Decoded as integer text, which getNumLogiqueSituation parses.
		 */
		NUM_LOGIQUE(1, "Numéro logique de la situation", DECODE_TYPE.HEXA_INTEGER),
		MODE_EXERCICE(2, "Mode d'exercice", DECODE_TYPE.HEXA_BYTE_STRING),
		SECTEUR_ACTIVITE(3, "Secteur d'activité", DECODE_TYPE.HEXA_BYTE_STRING),
		NUM_FACTURATION(4, "Numéro de facturation", DECODE_TYPE.HEXA_BYTE_STRING),
		CLE_FACTURATION(5, "Clé du numéro de facturation", DECODE_TYPE.HEXA_BYTE_STRING),
		RAISON_SOCIALE(6, "Raison sociale", DECODE_TYPE.HEXA_BYTE_STRING);

		private final int tagNo;
		private final String libelle;
		private final DECODE_TYPE type;

		TAG_SITUATION(int tagNo, String libelle, DECODE_TYPE type) {
			this.tagNo = tagNo;
			this.libelle = libelle;
			this.type = type;
		}

		@Override
		public int getTagNo() {
			return tagNo;
		}

		@Override
		public String getTagLibelle() {
			return libelle;
		}

		@Override
		public DECODE_TYPE getType() {
			return type;
		}
	}

	/**
	 * Champs des données d'activité d'une situation.
	 */
	public enum TAG_ACTIVITE implements ASN1CPSObject.IDecodeASNString {
		SECTEUR_ACTIVITE_RPPS(1, "Secteur d'activité RPPS");

		private final int tagNo;
		private final String libelle;

		TAG_ACTIVITE(int tagNo, String libelle) {
			this.tagNo = tagNo;
			this.libelle = libelle;
		}

		@Override
		public int getTagNo() {
			return tagNo;
		}

		@Override
		public String getTagLibelle() {
			return libelle;
		}

		@Override
		public DECODE_TYPE getType() {
			return DECODE_TYPE.HEXA_BYTE_STRING;
		}
	}

	ASN1CPSObject situation;
	/**
	 * Empty until addActivite; kept in the order of addition.
	 */
	List<ASN1CPSObject> lstActivite = new ArrayList<ASN1CPSObject>();

	public SituationCPS(ASN1CPSObject situation) {
		this.situation = situation;
	}

	/**
	 * @return le numéro de facturation suivi de sa clé, comme ExtractCPS.getNumIDFactCle
	 */
	public String getNumFacturationCle() {
		// The two values are joined with no separator: number "123456789" and key "0" give
		// "1234567890".
		return situation.decodeValue(TAG_SITUATION.NUM_FACTURATION) + situation.decodeValue(TAG_SITUATION.CLE_FACTURATION);
	}

	/**
	 * @return le numéro logique, 0 s'il est absent
	 */
	public int getNumLogiqueSituation() {
		String num = situation.decodeValue(TAG_SITUATION.NUM_LOGIQUE);
		// An empty decoded value gives 0; any other text that is not a decimal number makes
		// Integer.parseInt throw NumberFormatException.
		return num.isEmpty() ? 0 : Integer.parseInt(num);
	}

	public void addActivite(String label, List<ASN1CPSObject> lstobjectCPS) {
		for (ASN1CPSObject o : lstobjectCPS) {
			// Each object's label is replaced by the label given here.
			o.setLabel(label);
			lstActivite.add(o);
		}
	}

	public boolean hasActivite() {
		return !lstActivite.isEmpty();
	}

	/**
	 * @return le secteur d'activité RPPS de la première activité, "" sans activité
	 */
	public String getSecteurActiviteRPPS() {
		// Only the first activity is read, even when several were added.
		return hasActivite() ? lstActivite.get(0).decodeValue(TAG_ACTIVITE.SECTEUR_ACTIVITE_RPPS) : "";
	}

	public String toString() {
		StringBuilder strb = new StringBuilder("======Situation======\n");
		// The situation fields print in the declaration order of TAG_SITUATION, followed by each
		// activity with the TAG_ACTIVITE fields.
		strb.append(situation.displayValues(TAG_SITUATION.values()));
		for (ASN1CPSObject o : lstActivite) {
			strb.append(o.displayValues(TAG_ACTIVITE.values()));
		}
		return strb.toString();
	}
}
