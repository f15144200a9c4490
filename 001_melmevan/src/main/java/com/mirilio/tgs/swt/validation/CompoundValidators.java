/*
 * Folds several message validators for one labelled widget into a single validator. The error
 * status carries the label text, and the widget's background shows whether the last value passed.
 * The colour to restore is read from the control the first time validCtrl runs, so validate must
 * first be called while the widget still has its normal background.
 */
package com.mirilio.tgs.swt.validation;

import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.swt.dialog.DialogUtil;
import com.renrovan.ui.validation.Validators;

import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;

public class CompoundValidators {

	public static final RGB INVALIDE = new RGB(255, 200, 200);

	/**
	 * Les validateurs d'un widget, dans l'ordre : le premier qui échoue donne le message, préfixé
	 * du libellé. Le widget prend un fond rouge pâle tant que sa valeur est refusée.
	 */
	public static class CompoundValidator<T extends Control> implements Validators.IValidatorMessage {
		final WidgetLabel<T> ctrl;
		final Validators.IValidatorMessage[] validators;
		Color bg;
		String mess = "";

		public CompoundValidator(WidgetLabel<T> ctrl, Validators.IValidatorMessage... validators) {
			this.ctrl = ctrl;
			// A null varargs array becomes an empty one, so the loop runs nothing and every value
			// passes.
			this.validators = validators == null ? new Validators.IValidatorMessage[0] : validators;
		}

		@Override
		public IStatus validate(Object value) {
			// Reset before each run so that getMessage returns "" after a value that passes.
			mess = "";
			for (Validators.IValidatorMessage v : validators) {
				if (v == null)
					continue;
				IStatus st = v.validate(value);
				if (!st.isOK()) {
					mess = v.getMessage();
					validCtrl(false);
					// For example, a label "Nom" and the status message "obligatoire" give "Nom:
					// obligatoire"; an empty label leaves only the status message.
					return ValidationStatus.error(ctrl.labelLabel().isEmpty() ? st.getMessage() : ctrl.labelLabel() + ": " + st.getMessage());
				}
			}
			validCtrl(true);
			return ValidationStatus.ok();
		}

		public void validCtrl(boolean valid) {
			Control c = ctrl.getWidgetControl();
			// SWT throws on a disposed widget, so the colour change is skipped once the dialog is
			// gone.
			if (c.isDisposed())
				return;
			// Captured once and never refreshed, so a background set on the control later is not
			// restored.
			if (bg == null)
				bg = c.getBackground();
			c.setBackground(valid ? bg : DialogUtil.getColor(INVALIDE));
		}

		@Override
		public String getMessage() {
			return mess;
		}
	}
}
