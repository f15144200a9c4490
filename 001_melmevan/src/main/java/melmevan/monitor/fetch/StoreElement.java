package melmevan.monitor.fetch;

/**
 * Un magasin de clés (JCEKS) : son nom, l'emplacement de son fichier et son mot de passe.
 */
public class StoreElement {
	private final String store;
	private final String location;
	private final char[] pw;

	public StoreElement(String store, String location, char[] pw) {
		this.store = store;
		this.location = location;
		this.pw = pw;
	}

	public String getStore() {
		return store;
	}

	public String getLocation() {
		return location;
	}

	public char[] getPw() {
		return pw;
	}
}
