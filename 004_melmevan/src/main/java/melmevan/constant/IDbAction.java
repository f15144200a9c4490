package melmevan.constant;

/**
 * Codes d'action envoyés aux procédures de mise à jour (paramètre CodeAction).
 */
public interface IDbAction {

	enum ACTION {
		CREATION("C"), MAJ("M"), SUPPRESSION("S");

		String code;

		ACTION(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return code;
		}
	}
}
