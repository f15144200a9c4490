package melmevan.tlsi.tree;

import melmevan.util.GroupData;

/**
 * Correspondances entre les éléments XML TLSI et les champs des groupes de données SSV.
 */
public class SSVTree {

	/**
	 * Un élément XML reporté : sa correspondance et le groupe qui a reçu sa valeur.
	 */
	public static class MatchNode {
		final MatchSSV matchSSV;
		final GroupData groupData;

		public MatchNode(MatchSSV matchSSV, GroupData groupData) {
			this.matchSSV = matchSSV;
			this.groupData = groupData;
		}
	}

	/**
	 * Le champ SSV d'un élément XML : groupe (numéro ou nom), identifiant du champ et occurrence du groupe (0 pour la
	 * première), avec le formateur et la valeur par défaut de l'élément (identifiants de MapFormaterID).
	 */
	public static class MatchSSV {
		final String numGroupe;
		final String champ;
		int numOcc;
		String defautID;
		String formaterID;

		public MatchSSV(String numGroupe, String champ) {
			this.numGroupe = numGroupe;
			this.champ = champ;
		}

		public MatchSSV getCopy() {
			MatchSSV cpy = new MatchSSV(numGroupe, champ);
			cpy.setCtx(defautID, formaterID);
			return cpy;
		}

		public String getNumGroupe() {
			return numGroupe;
		}

		public String getChamp() {
			return champ;
		}

		public void setNumOcc(int numOcc) {
			this.numOcc = numOcc;
		}

		public int getNumOcc() {
			return numOcc;
		}

		public void setCtx(String defautID, String formaterID) {
			this.defautID = defautID;
			this.formaterID = formaterID;
		}

		public String getFormater() {
			return formaterID;
		}

		public String getDefault() {
			return defautID;
		}
	}
}
