package melmevan.util.uid.completion;

import melmevan.document.IDocument;
import melmevan.table.ILigne;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

/**
 * Recopie d'une colonne (ou d'un format) de la ligne trouvée dans un champ du document.
 */
public class MapField {

	private final String colonne;
	private final IFormat format;
	private final IUid cible;

	public MapField(String colonne, IUid cible) {
		this.colonne = colonne;
		this.format = null;
		this.cible = cible;
	}

	public MapField(IFormat format, IUid cible) {
		this.colonne = null;
		this.format = format;
		this.cible = cible;
	}

	/**
	 * Une colonne vide n'écrase pas le champ.
	 */
	public boolean useValue(ILigne<?> ligne) {
		return format != null || !StringUtils.isEmpty(ligne.getValueString(colonne));
	}

	public String getFormatLigne(ILigne<?> ligne) {
		return format != null ? format.format(ligne) : ligne.getValueString(colonne);
	}

	public void write(IDocument doc, String s) {
		doc.setDeepValue(cible, s);
	}
}
