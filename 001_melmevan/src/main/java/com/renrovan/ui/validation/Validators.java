package com.renrovan.ui.validation;

import java.io.File;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;

/**
 * Validateurs des valeurs saisies ; la valeur est prise sous forme de texte (null : vide).
 */
public class Validators {

	/**
	 * Validateur qui garde le message de sa dernière erreur ("" sans erreur).
	 */
	public interface IValidatorMessage extends IValidator<Object> {

		@Override
		IStatus validate(Object value);

		String getMessage();
	}

	static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Base : message d'erreur donné par setMessage, sinon celui du contrôle qui échoue.
	 */
	public static abstract class AbstractValidatorMessage implements IValidatorMessage {
		String message = "";
		String mess = "";

		protected IStatus status(boolean ok, String defaut) {
			mess = ok ? "" : message.isEmpty() ? defaut : message;
			return ok ? ValidationStatus.ok() : ValidationStatus.error(mess);
		}

		@Override
		public String getMessage() {
			return mess;
		}
	}

	/**
	 * Le texte doit suivre l'expression régulière, ou valoir la valeur admise.
	 */
	public static class ValidatorTextString extends AbstractValidatorMessage {
		final String admise;
		final String regex;

		public ValidatorTextString(String regex) {
			this(null, regex);
		}

		public ValidatorTextString(String admise, String regex) {
			this.admise = admise;
			this.regex = regex;
		}

		public ValidatorTextString setMessage(String message) {
			this.message = message;
			return this;
		}

		@Override
		public IStatus validate(Object value) {
			String s = text(value);
			return status(s.equals(admise) || s.matches(regex), "format incorrect");
		}
	}

	/**
	 * Longueur du texte entre min et max ; obligatoire : le texte vide est refusé.
	 */
	public static class ValidatorTextSize extends AbstractValidatorMessage {
		final int min;
		final int max;
		final boolean obligatoire;

		public ValidatorTextSize(boolean obligatoire) {
			this(0, Integer.MAX_VALUE, obligatoire);
		}

		public ValidatorTextSize(int min, int max, boolean obligatoire) {
			this.min = min;
			this.max = max;
			this.obligatoire = obligatoire;
		}

		@Override
		public IStatus validate(Object value) {
			String s = text(value);
			if (s.isEmpty())
				return status(!obligatoire, "saisie obligatoire");
			return status(s.length() >= min && s.length() <= max, "longueur de " + min + " \u00e0 " + max);
		}
	}

	/**
	 * Chemin local : obligatoire ou non, qui doit exister, et être un dossier.
	 */
	public static class ValidatorTextLocalFolder extends AbstractValidatorMessage {
		final boolean obligatoire;
		final boolean existe;
		final boolean dossier;

		public ValidatorTextLocalFolder(boolean obligatoire, boolean existe, boolean dossier) {
			this.obligatoire = obligatoire;
			this.existe = existe;
			this.dossier = dossier;
		}

		@Override
		public IStatus validate(Object value) {
			String s = text(value);
			if (s.isEmpty())
				return status(!obligatoire, "saisie obligatoire");
			File f = new File(s);
			if (existe && !f.exists())
				return status(false, "r\u00e9pertoire inexistant");
			return status(!dossier || !f.exists() || f.isDirectory(), "n'est pas un r\u00e9pertoire");
		}
	}
}
