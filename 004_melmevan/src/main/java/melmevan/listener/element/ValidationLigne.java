/*
 * Validates a LigneValue against its Completion rather than the value it is attached to. An empty
 * line is valid only when no key was typed and the completion is not mandatory. Otherwise the line
 * must pass every completion argument through testCompatibilite. getDescription returns the reason
 * set by the last validation call.
 */
package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.exception.ExceptionMelmevan;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.util.StringUtils;
import melmevan.util.uid.completion.ArgCompletionAbstract;
import melmevan.util.uid.completion.Completion;

/**
 * Validation d'une LigneValue par sa complétion : une clé saisie doit avoir trouvé sa ligne, et
 * la ligne doit passer chaque argument de la complétion.
 */
public class ValidationLigne implements IValidationListener {

	private final LigneValue ligneValue;
	private final Completion completion;
	private IDocument doc;
	private String description = "";

	public ValidationLigne(LigneValue ligneValue, Completion completion) {
		this.ligneValue = ligneValue;
		this.completion = completion;
	}

	@Override
	public void setDocument(IDocument doc) {
		this.doc = doc;
	}

	@Override
	public void setValue(IValue v) {
	}

	@Override
	public Etat validation() {
		// The description is cleared on each run, so an earlier failure message does not survive a
		// later success.
		description = "";
		if (ligneValue.isEmpty()) {
			// A typed key whose line was not found, or an empty mandatory selection, gives
			// INCOMPLET.
			if (StringUtils.isEmpty(ligneValue.extractKey()) && completion.getValidation() != Completion.Valid.obligatoire)
				return Etat.VALID;
			description = "Sélection inconnue";
			return Etat.INCOMPLET;
		}
		try {
			// The first incompatible argument stops the loop with FAUX; an exception also gives
			// FAUX and its message becomes the description.
			for (ArgCompletionAbstract arg : completion.getArgs())
				if (!ligneValue.testCompatibilite(arg, doc)) {
					description = "Sélection incompatible";
					return Etat.faux();
				}
		} catch (ExceptionMelmevan e) {
			description = e.getMessage();
			return Etat.faux();
		}
		return Etat.VALID;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
