/*
 * Mutable pair of a reader number and the card holder code for one read request.
 */
package melmevan.lecteur.config;

/**
 * Lecteur et code porteur d'une demande de lecture.
 */
public class ParamLecteur {

	private int lecteur;

	/**
	 * Kept exactly as given, with no masking or check here.
	 */
	private String codepin;

	public ParamLecteur(int lecteur, String codepin) {
		this.lecteur = lecteur;
		this.codepin = codepin;
	}

	public int getLecteur() {
		return lecteur;
	}

	public void setLecteur(int lecteur) {
		this.lecteur = lecteur;
	}

	public String getCodepin() {
		return codepin;
	}

	public void setCodepin(String codepin) {
		this.codepin = codepin;
	}
}
