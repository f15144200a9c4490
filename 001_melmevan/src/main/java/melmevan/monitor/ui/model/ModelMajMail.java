/*
 * Bindable model of one mail definition. Each setter fires a property change named after its
 * field, with the old value read before the assignment inside the same call. typeMaj, replaceID,
 * required and upgrade start empty in both constructors, so their getters return an empty string,
 * not null, until a setter passes null.
 */
package melmevan.monitor.ui.model;

import melmevan.monitor.mail.IMessageID.TRAIT_MESSAGE;

import com.mirilio.tgs.base.model.ModelObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Définition d'un mail de mise à jour (UPDATE : dossier de la mise à jour, groupe, mise à jour
 * remplacée, versions prérequise et finale) ou de commande (GET : commande).
 */
public class ModelMajMail extends ModelObject {
	private String IDMess;
	private TRAIT_MESSAGE traitMess;
	private String dateEnrMess;
	private String cmd;
	private String fichierMessage;
	private String repUpdate;
	private String typeMaj = "";
	private String replaceID = "";
	private String required = "";
	private String upgrade = "";

	public ModelMajMail() {
		// Delegates to the full constructor with empty strings and the trait UPDATE, so a new
		// model has no null text fields.
		this("", TRAIT_MESSAGE.UPDATE, "", "", "", "");
	}

	public ModelMajMail(String idMess, TRAIT_MESSAGE traitMess, String dateEnrMess, String cmd, String fichierMessage, String repUpdate) {
		this.IDMess = idMess;
		this.traitMess = traitMess;
		this.dateEnrMess = dateEnrMess;
		this.cmd = cmd;
		this.fichierMessage = fichierMessage;
		this.repUpdate = repUpdate;
	}

	/**
	 * Les groupes non vides des mises à jour, sans doublon, dans l'ordre de la liste.
	 */
	public static List<String> getListTypeMaj(List<ModelMajMail> lst) {
		// The result keeps first-appearance order: for groups "A", "", "B", "A" it is [A, B].
		List<String> types = new ArrayList<>();
		for (ModelMajMail m : lst) {
			String t = m.getTypeMaj();
			// Null and empty groups are skipped, and contains keeps only the first occurrence of a
			// repeated group.
			if (t != null && !t.isEmpty() && !types.contains(t))
				types.add(t);
		}
		return types;
	}

	public String getIDMess() {
		return IDMess;
	}

	public void setIDMess(String idMess) {
		// The field is read as the old value before the assignment in the argument list runs;
		// every setter below follows the same pattern.
		firePropertyChange("IDMess", this.IDMess, this.IDMess = idMess);
	}

	public TRAIT_MESSAGE getTraitMess() {
		return traitMess;
	}

	public void setTraitMess(TRAIT_MESSAGE traitMess) {
		firePropertyChange("traitMess", this.traitMess, this.traitMess = traitMess);
	}

	public String getDateEnrMess() {
		return dateEnrMess;
	}

	public void setDateEnrMess(String dateEnrMess) {
		firePropertyChange("dateEnrMess", this.dateEnrMess, this.dateEnrMess = dateEnrMess);
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		firePropertyChange("cmd", this.cmd, this.cmd = cmd);
	}

	public String getFichierMessage() {
		return fichierMessage;
	}

	public void setFichierMessage(String fichierMessage) {
		firePropertyChange("fichierMessage", this.fichierMessage, this.fichierMessage = fichierMessage);
	}

	public String getRepUpdate() {
		return repUpdate;
	}

	public void setRepUpdate(String repUpdate) {
		firePropertyChange("repUpdate", this.repUpdate, this.repUpdate = repUpdate);
	}

	public String getTypeMaj() {
		return typeMaj;
	}

	public void setTypeMaj(String typeMaj) {
		firePropertyChange("typeMaj", this.typeMaj, this.typeMaj = typeMaj);
	}

	public String getReplaceID() {
		return replaceID;
	}

	public void setReplaceID(String replaceID) {
		firePropertyChange("replaceID", this.replaceID, this.replaceID = replaceID);
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		firePropertyChange("required", this.required, this.required = required);
	}

	public String getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(String upgrade) {
		firePropertyChange("upgrade", this.upgrade, this.upgrade = upgrade);
	}
}
