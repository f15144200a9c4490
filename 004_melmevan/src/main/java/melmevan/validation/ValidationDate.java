package melmevan.validation;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;

/**
 * La date AAAAMMJJ de la valeur (lue par son formater "DATE" s'il existe) doit exister. Une date
 * vide est incomplète, sauf pour un champ qui peut rester vide.
 */
public class ValidationDate implements IValidationListener {

	private IValue iv;

	@Override
	public void setDocument(IDocument doc) {
	}

	@Override
	public void setValue(IValue v) {
		iv = v;
	}

	@Override
	public Etat validation() {
		String s = StringUtils.cast(iv.getCurrentValue("DATE")).trim();
		if (s.isEmpty() || StringUtils.containSharp(s))
			return iv.getUid() != null && iv.getUid().isEmpty() && s.replaceAll("[# ]", "").isEmpty() ? Etat.VALID
					: Etat.INCOMPLET;
		return TimeManager.FORMAT_DATE.valideDate(s) ? Etat.VALID : Etat.faux();
	}

	@Override
	public String getDescription() {
		return "Date incorrecte";
	}
}
