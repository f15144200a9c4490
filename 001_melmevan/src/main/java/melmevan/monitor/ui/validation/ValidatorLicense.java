package melmevan.monitor.ui.validation;

import com.renrovan.ui.validation.Validators;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

/**
 * Vérifie une clé de licence saisie contre le numéro de facturation. La règle qui relie une clé
 * à ce numéro n'est pas dans ce programme : aucune clé n'y est reconnue, toute clé saisie est
 * refusée.
 */
public class ValidatorLicense extends Validators.ValidatorTextString {
	private final List<IObservableValue<?>> observables = new ArrayList<>();
	private final List<Validators.ValidatorTextString> validators = new ArrayList<>();
	private String refus = "";

	public ValidatorLicense(String regex) {
		super(regex);
	}

	/**
	 * La valeur de l'observable (le numéro de facturation) doit passer son validateur.
	 */
	public ValidatorLicense addObservableValues(IObservableValue<?> observable, Validators.ValidatorTextString validator) {
		observables.add(observable);
		validators.add(validator);
		return this;
	}

	@Override
	public IStatus validate(Object value) {
		refus = "";
		IStatus st = super.validate(value);
		if (!st.isOK())
			return st;
		for (int i = 0; i < observables.size(); i++) {
			st = validators.get(i).validate(observables.get(i).getValue());
			if (!st.isOK()) {
				refus = validators.get(i).getMessage();
				return ValidationStatus.error(refus);
			}
		}
		refus = "cl\u00e9 de licence non reconnue";
		return ValidationStatus.error(refus);
	}

	@Override
	public String getMessage() {
		return refus.isEmpty() ? super.getMessage() : refus;
	}
}
