package melmevan.monitor.mail;

import java.util.Objects;

/**
 * Demande de liste : sujet "Get [id] Liste [commande]", la commande etant une requete du serveur de
 * donnees ("csv:&lt;nom&gt;", "row:...").
 */
public class GetID implements IMessageID {

	final String id;
	final String cmd;

	public GetID(String id, String cmd) {
		this.id = id;
		this.cmd = cmd;
	}

	@Override
	public TRAIT_MESSAGE getTrait() {
		return TRAIT_MESSAGE.GET;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GetID && Objects.equals(id, ((GetID) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return ListeCtrl.createId(this);
	}
}
