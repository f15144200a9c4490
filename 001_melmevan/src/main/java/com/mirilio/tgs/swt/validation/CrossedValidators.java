/*
 * Cross-field validators for Eclipse data binding that check the order of two date values under
 * one of four relations. MultiValidatorPeriodDate compares two observable Date values directly.
 * ValidatorPeriod first runs a compound validator on its own control, then compares the control
 * value with a related observable set through setRelTo. Both keep the last error text for
 * getMessage.
 */
package com.mirilio.tgs.swt.validation;

import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.ui.validation.Validators;

import java.util.Date;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.MultiValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.DateTime;

public class CrossedValidators {
	/**
	 * BEFORE and AFTER accept equal values; the STRICT forms reject them.
	 */
	public static enum RELATION {BEFORE, STRICT_BEFORE, AFTER, STRICT_AFTER};
	
	public static class MultiValidatorPeriodDate extends MultiValidator implements Validators.IValidatorMessage {
		RELATION r;
		
		private IObservableValue debut; 
		private IObservableValue fin; 
		String mess ="";
		String label="";

		public MultiValidatorPeriodDate(IObservableValue debut,
				RELATION r,IObservableValue fin,
				String label			
				) {
			super();
			this.debut = debut;
			this.fin = fin;		
			this.r = r;
			this.label = label;
		}
		
		/**
		 * Reading both observables here lets MultiValidator track them and revalidate when either
		 * changes; c comes from Date.compareTo, so BEFORE passes when the start is not later than
		 * the end.
		 */
		protected IStatus validate(){
			mess="";
			Date datdeb = (Date) debut.getValue();
			Date datfin = (Date) fin.getValue();
			int c = datdeb.compareTo(datfin);
			boolean isOK=false;
			switch (r) {
			case BEFORE:     isOK = c<=0;    break;
			case STRICT_BEFORE:    isOK = c<0;    break;
			case AFTER:      isOK = c>=0;    break;
			case STRICT_AFTER:     isOK = c>0;    break;
			}
			IStatus st;
			if (isOK) st = ValidationStatus.OK_STATUS;
			else {
				// The assignment inside the expression stores the text that getMessage returns; a
				// success leaves it empty.
				st =ValidationStatus.error(label+": "+(mess="Date incorrecte"));
			}
			return st;
		}

		@Override
		public IStatus validate(Object ctrlvalue) {
			return validate();
		}

		@Override
		public String getMessage() {
			return mess;
		}

		
	}
	
	public static class ValidatorPeriod implements Validators.IValidatorMessage {
		CompoundValidators.CompoundValidator<DateTime> uivalidator;	
		RELATION r;
		IObservableValue relobservable;
		String label;
		String mess ="";

		public ValidatorPeriod(WidgetLabel<DateTime> ctrl, Validators.IValidatorMessage... messages) {
			super();		
			label = ctrl.labelLabel();
			uivalidator = new CompoundValidators.CompoundValidator<DateTime>(ctrl,messages);			
		}
		
		/**
		 * Must be called before validate, which reads both the relation and the related
		 * observable.
		 */
		public void setRelTo(RELATION r, IObservableValue relobservable){
			this.relobservable = relobservable;			
			this.r = r;
		}

		public IStatus validate(Object ctrlvalue) {
			mess="";
			// A failure from the control's own validators is returned unchanged, before any date
			// comparison.
			IStatus st = uivalidator.validate(ctrlvalue);
			if (!st.isOK()) return st;
			String datebis1 = String.valueOf(ctrlvalue);
			String datebis2 = String.valueOf(relobservable.getValue());
			boolean isOK=false;
			// The values are compared as text, so the result follows date order only when both
			// string forms sort that way; equal strings give c = 0, which passes BEFORE and AFTER
			// but not the strict relations.
			int c = datebis1.compareTo(datebis2);			
			switch (r) {
			case BEFORE:     isOK = c<=0;    break;
			case STRICT_BEFORE:    isOK = c<0;    break;
			case AFTER:      isOK = c>=0;    break;
			case STRICT_AFTER:     isOK = c>0;    break;
			}
			uivalidator.validCtrl(isOK);
			if (isOK) st = ValidationStatus.OK_STATUS;
			else {
				st =ValidationStatus.error(label+": "+(mess="Date relative"));
			}
			return st;
		}

		@Override
		public String getMessage() {
			return mess;
		}
		
	}
}
