package melmevan.monitor.mail;

import java.util.Objects;

/**
 * Partie part (de 1 a total) de la mise a jour update : sujet "Update [update] Part [part] Of
 * [total]".
 */
public class UpdateID implements IMessageID {

	public String update;
	public int part;
	public int total;

	public UpdateID() {
	}

	public UpdateID(String update, int part, int total) {
		this.update = update;
		this.part = part;
		this.total = total;
	}

	@Override
	public TRAIT_MESSAGE getTrait() {
		return TRAIT_MESSAGE.UPDATE;
	}

	@Override
	public String getID() {
		return update;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UpdateID))
			return false;
		UpdateID u = (UpdateID) obj;
		return Objects.equals(update, u.update) && part == u.part && total == u.total;
	}

	@Override
	public int hashCode() {
		return Objects.hash(update, part, total);
	}

	@Override
	public String toString() {
		return UpdateCtrl.createId(this);
	}
}
