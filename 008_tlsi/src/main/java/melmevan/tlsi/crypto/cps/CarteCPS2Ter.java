package melmevan.tlsi.crypto.cps;

import melmevan.tlsi.bc.wrapper.ASN1CPSObject;

import java.util.List;

/**
 * Classes du format CPS2TER. Ses objets portent d'autres libellés (CPS2_NAME_PS, CPS2TER_INFO_PS, CPS2TER_QUAL_PS) ;
 * seul le format CPS3 est lu en carte (SessionPkcs11.lireCarteCPS).
 */
public class CarteCPS2Ter {

	public static class SituationCPS2Ter extends SituationCPS {
		public SituationCPS2Ter(ASN1CPSObject situation) {
			super(situation);
		}
	}

	public static class InfoCarteCPS2ter extends InfoCarte {
	}

	public static class InfoPSCPS2ter extends InfoPS {
		ASN1CPSObject cpsQualPS;

		@Override
		public void add(String label, List<ASN1CPSObject> lstobjectCPS) {
			if (lstobjectCPS.isEmpty()) {
				return;
			}
			ASN1CPSObject o = lstobjectCPS.get(0);
			o.setLabel(label);
			if (label.equals("CPS2_NAME_PS")) {
				cpsNamePS = o;
			} else if (label.equals("CPS2TER_INFO_PS")) {
				cpsInfoPS = o;
			} else if (label.equals("CPS2TER_QUAL_PS")) {
				cpsQualPS = o;
			}
		}

		@Override
		public String toString() {
			return cpsQualPS == null ? super.toString() : super.toString() + cpsQualPS;
		}
	}
}
