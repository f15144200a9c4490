package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.uid.IUid;
import melmevan.util.uid.LigneUID;

/**
 * Un champ (id) de la ligne tenue par la LigneValue du document (uid ligne). Lecture seule.
 */
public class LigneElementValue extends DocumentValue {

	private final LigneUID ligne;
	private final String id;

	public LigneElementValue(IUid.LigneValueUID uid, IDocument doc, LigneUID ligne, String id) {
		super(uid, doc);
		this.ligne = ligne;
		this.id = id;
	}

	@Override
	public String getCurrentValue() {
		IValue v = doc == null ? null : doc.getDeepWidget(ligne);
		return v instanceof LigneValue ? ((LigneValue) v).getValueString(id) : "";
	}

	@Override
	public void setCurrentValue(String s) {
	}
}
