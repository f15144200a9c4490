/*
 * Mutable holder of one license: billing number, start and end dates kept as text, and allowed
 * volume. The constructor sets all four fields, and each has a plain getter and setter that check
 * neither date format nor volume range.
 */
package melmevan.license;

/**
 * Données d'une licence : numéro de facturation, période de validité (dates "yyyyMMdd") et
 * volume de FSE autorisé.
 */
public class LicenseData {
	private String numFact;
	private String dateDebut;
	private String dateFin;
	private int volume;

	public LicenseData(String numFact, String dateDebut, String dateFin, int volume) {
		this.numFact = numFact;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.volume = volume;
	}

	public String getNumFact() {
		return numFact;
	}

	public void setNumFact(String numFact) {
		this.numFact = numFact;
	}

	public String getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
}
