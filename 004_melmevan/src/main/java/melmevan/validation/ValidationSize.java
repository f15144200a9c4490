/*
 * Validates the length of a field's current value. Length 0 passes when empty is set, a length
 * under min is INCOMPLET, a length over a positive max is faux, and anything else is VALID.
 */
package melmevan.validation;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.util.StringUtils;

/**
 * Longueur de la valeur entre min et max (max 0 : sans limite). Une valeur vide est valide
 * seulement si le champ peut rester vide.
 */
public class ValidationSize implements IValidationListener {

	private final int min;
	private final int max;
	private final boolean empty;
	private IValue iv;
	private String description = "";

	public ValidationSize(int min, int max, boolean empty) {
		this.min = min;
		this.max = max;
		this.empty = empty;
	}

	public ValidationSize(int min, int max) {
		this(min, max, false);
	}

	/**
	 * Exact length: min and max both equal size, so for size 8 only an 8-character value is VALID.
	 */
	public ValidationSize(int size) {
		this(size, size, false);
	}

	@Override
	public void setDocument(IDocument doc) {
	}

	@Override
	public void setValue(IValue v) {
		iv = v;
	}

	@Override
	public Etat validation() {
		int l = StringUtils.cast(iv.getCurrentValue()).length();
		description = "";
		if (l == 0 && empty)
			return Etat.VALID;
		if (l < min) {
			// With empty false and min 0, an empty value is VALID because 0 < 0 fails. With min 3,
			// length 0 gives "Information vide" and length 2 gives "Champ trop court".
			description = l == 0 ? "Information vide" : "Champ trop court";
			return Etat.INCOMPLET;
		}
		if (max > 0 && l > max) {
			description = "Champ trop long";
			return Etat.faux();
		}
		return Etat.VALID;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
