/*
 * Checks an entered value against the server list of its completion. An empty entry passes unless
 * validation is obligatoire. Otherwise the list fetched with the value as key filter must contain
 * a row whose key column equals that value. Call setDocument and setValue before validation, which
 * also sets the description read afterwards.
 */
package melmevan.util.uid.valid;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.service.IListManager;
import melmevan.service.ServiceManager;
import melmevan.table.Table;
import melmevan.util.StringUtils;
import melmevan.util.uid.completion.Completion;

/**
 * Une valeur saisie doit se trouver (colonne clé) dans la liste de sa complétion.
 */
public class CompletionValidationListener implements IValidationListener {

	private final String label;
	private final Completion completion;
	private IValue iv;
	private IDocument doc;
	private String description = "";

	public CompletionValidationListener(String label, Completion completion) {
		this.label = label;
		this.completion = completion;
	}

	@Override
	public void setDocument(IDocument doc) {
		this.doc = doc;
	}

	@Override
	public void setValue(IValue v) {
		iv = v;
	}

	@Override
	public Etat validation() {
		description = "";
		// After noSharp and trimming, an empty string counts as not entered.
		String v = StringUtils.noSharp(iv.getCurrentValue()).trim();
		if (v.isEmpty()) {
			if (completion.getValidation() != Completion.Valid.obligatoire)
				return Etat.VALID;
			description = label + " non saisi";
			return Etat.INCOMPLET;
		}
		try {
			// The row is looked up again by key column in the returned table. A null table or a
			// missing row falls through to the "inconnu" result, while any exception reports its
			// own message instead.
			Table<?> t = ServiceManager.getInstance().get(IListManager.class).getList(completion.buildRequete(v, doc));
			if (t != null && t.findLigne(completion.getKeyStr(), v) != null)
				return Etat.VALID;
		} catch (Exception e) {
			description = label + " : " + e.getMessage();
			return Etat.faux();
		}
		description = label + " inconnu";
		return Etat.faux();
	}

	@Override
	public String getDescription() {
		return description;
	}
}
