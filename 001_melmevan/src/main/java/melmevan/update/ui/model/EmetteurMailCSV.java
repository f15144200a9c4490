package melmevan.update.ui.model;

import melmevan.filemanager.annotation.BindingCSV;

/**
 * Expediteur autorise, une ligne de emetteurs.csv : une adresse, ou "*@domaine" pour tout
 * le domaine.
 */
public class EmetteurMailCSV {

	@BindingCSV(0)
	private String adress;

	public EmetteurMailCSV() {
	}

	public EmetteurMailCSV(String adress) {
		this.adress = adress;
	}

	public String getAdress() {
		return adress;
	}

	public boolean isSameAdress(String from) {
		return adress != null && adress.trim().equalsIgnoreCase(from);
	}

	/**
	 * Vrai pour une entree "*@domaine" (ou "@domaine") et un expediteur de ce domaine.
	 */
	public boolean matchesUserIsSameDomain(String from) {
		if (adress == null || from == null)
			return false;
		String a = adress.trim();
		if (!a.startsWith("@") && !a.startsWith("*@"))
			return false;
		int i = from.lastIndexOf('@');
		return i >= 0 && from.substring(i).equalsIgnoreCase(a.substring(a.indexOf('@')));
	}
}
