/*
 * Holds what every value shares: its uid, its document, formaters keyed by id, and a list of
 * validation rules. The constructor adds the rules declared on an AbstractLabel uid. isValid runs
 * the rules in order, keeps the worst Etat and caches it in etat. Defaults are provided for
 * emptiness, reset, copy, protection and activation. Storage is left to subclasses through
 * getCurrentValue and setCurrentValue.
 */
package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IActivationListener;
import melmevan.listener.IValidationListener;
import melmevan.util.StringUtils;
import melmevan.util.formater.Formater;
import melmevan.util.uid.AbstractLabel;
import melmevan.util.uid.IUid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base des valeurs : identifiant, document, formaters par identifiant et règles de validation.
 * Les règles déclarées par le libellé (AbstractLabel) sont posées à la construction.
 */
public abstract class AbstractValue implements IValue {

	protected final IUid iud;
	protected final IDocument doc;
	protected final Map<String, Formater> map = new HashMap<>();
	/**
	 * Last result of isValid; it starts as VALID until isValid is first called.
	 */
	protected Etat etat = Etat.VALID;
	private final List<IValidationListener> validations = new ArrayList<>();

	public AbstractValue(IUid uid, IDocument doc) {
		this.iud = uid;
		this.doc = doc;
		// Label rules are added before any subclass constructor runs, so rules a subclass adds,
		// such as DateValue's date rule, come after them.
		if (uid instanceof AbstractLabel)
			for (IValidationListener l : ((AbstractLabel<?>) uid).getIValidationListener())
				addValidationListener(l);
	}

	@Override
	public IUid getUid() {
		return iud;
	}

	public void registerFormater(String id, Formater f) {
		map.put(id, f);
	}

	@Override
	public Map<String, Formater> getMap() {
		return map;
	}

	/**
	 * Each rule is bound to this value and its document before it joins the list. Duplicates are
	 * not checked, so a rule added twice runs twice.
	 */
	public void addValidationListener(IValidationListener l) {
		l.setValue(this);
		l.setDocument(doc);
		validations.add(l);
	}

	/**
	 * Passe toutes les règles et garde le pire état.
	 */
	@Override
	public Etat isValid() {
		// The result starts at VALID, and pire keeps the higher ordinal, ignoring null; for
		// example INCOMPLET followed by FORCAGE gives FORCAGE. With no rules the result is VALID.
		Etat e = Etat.VALID;
		for (IValidationListener l : validations)
			e = e.pire(l.validation());
		etat = e;
		return e;
	}

	@Override
	public boolean isEmpty() {
		// Goes through getCurrentValue, so computed subclasses are judged on their computed text.
		return StringUtils.isEmpty(getCurrentValue());
	}

	@Override
	public void setDefaultValue() {
		// Resetting goes through setCurrentValue, so subclasses that ignore writes also ignore the
		// reset.
		setCurrentValue("");
	}

	@Override
	public void copie(IValue v) {
		setCurrentValue(v.getCurrentValue());
	}

	@Override
	public boolean isProtected() {
		return false;
	}

	@Override
	public IActivationListener.ActivationState isActivation() {
		return IActivationListener.ActivationState.ON;
	}

	@Override
	public void activation() {
	}

	@Override
	public void remapping() {
	}
}
