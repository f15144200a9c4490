package melmevan.tlsi.crypto.cps;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;
import melmevan.tlsi.bc.wrapper.ASN1CPSObject.DECODE_TYPE;

/**
 * Modèle de la carte CPS : formats reconnus au libellé du jeton, et champs (tags DER) des objets de données
 * d'identification du porteur.
 */
public interface ICarteCPS {

	/**
	 * Formats essayés dans l'ordre de déclaration : le premier dont le libellé figure dans celui du jeton l'emporte.
	 */
	public enum FORMAT_CARTE_CPS {
		CPS3("CPS3"),
		CPS2TER("CPS2TER");

		private final String tokenLabel;

		FORMAT_CARTE_CPS(String tokenLabel) {
			this.tokenLabel = tokenLabel;
		}

		public String getTokenLabel() {
			return tokenLabel;
		}
	}

	/**
	 * Champs de l'objet CPS_INFO_PS.
	 */
	public enum TAG_INFOPS_CPS3 implements ASN1CPSObject.IDecodeASNString {
		TYPE_CARTE(1, "Type de carte", DECODE_TYPE.HEXA_INTEGER),
		ID_PORTEUR_CARTE(2, "Identifiant national du porteur", DECODE_TYPE.HEXA_BYTE_STRING),
		NOM_EXERCICE(3, "Nom d'exercice", DECODE_TYPE.HEXA_BYTE_STRING),
		SPE_RPPS(4, "Spécialité RPPS", DECODE_TYPE.HEXA_BYTE_STRING),
		CODE_PROFESSION(5, "Code profession", DECODE_TYPE.HEXA_BYTE_STRING);

		private final int tagNo;
		private final String libelle;
		private final DECODE_TYPE type;

		TAG_INFOPS_CPS3(int tagNo, String libelle, DECODE_TYPE type) {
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
	 * Champs de l'objet CPS_NAME_PS.
	 */
	public enum TAG_NAMEPS_CPS3 implements ASN1CPSObject.IDecodeASNString {
		NOM(1, "Nom du porteur"),
		PRENOM(2, "Prénom du porteur");

		private final int tagNo;
		private final String libelle;

		TAG_NAMEPS_CPS3(int tagNo, String libelle) {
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
}
