package melmevan.monitor.ui.model;

import com.mirilio.tgs.base.model.ModelObject;

/**
 * Adresse (ou domaine) d'un émetteur autorisé des mails de mise à jour.
 */
public class EmetteurMail extends ModelObject {
	private String adress = "";

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		firePropertyChange("adress", this.adress, this.adress = adress);
	}
}
