/*
 * Binds dialog widgets to bean properties of one model through an Eclipse DataBindingContext and
 * keeps every binding in registers. Each binding is wrapped in a BindingRegister, which validates
 * the widget value and skips checks while its activator reports the widget disabled. Changes from
 * a widget are only converted and validated, so the model is written when updateModels runs.
 * addActivation enables controls and revalidates matching registers on each change; its first,
 * immediate pass reaches only the registers already created.
 */
package com.mirilio.tgs.swt.databinding;

import com.mirilio.tgs.base.converter.DataConverters;
import com.mirilio.tgs.swt.validation.ActivationValidators.ActivateFromValue;
import com.mirilio.tgs.swt.validation.ActivationValidators.ActivationCtrlList;
import com.mirilio.tgs.swt.validation.CompoundValidators;
import com.mirilio.tgs.swt.validation.CrossedValidators;
import com.mirilio.tgs.swt.widget.WidgetLabel;
import com.renrovan.ui.validation.Validators.IValidatorMessage;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Lie les widgets d'un dialogue aux propriétés de son modèle. Une propriété est nommée comme son
 * accesseur sans "get" ("IDLabo" pour getIDLabo, "NumIDFactPS" pour getNumIDFactPS). Les valeurs
 * des widgets passent au modèle par getContext().updateModels() (OK du dialogue), sauf celles que
 * leurs validateurs refusent.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BindingFactory {
	final DataBindingContext context;
	final Object model;
	// Every binding made by register, in creation order; addActivation scans this list to find the
	// registers whose activator has changed.
	final List<BindingRegister> registers = new ArrayList<>();

	public BindingFactory(DataBindingContext context, Object model) {
		this.context = context;
		this.model = model;
	}

	public DataBindingContext getContext() {
		return context;
	}

	// Turns the accessor-style name into a bean property name: decapitalize lowers the first
	// letter, so NumIDFactPS gives numIDFactPS, but it leaves IDLabo unchanged because its first
	// two letters are capitals.
	IObservableValue modelValue(String prop) {
		return BeanProperties.value((Class) model.getClass(), Introspector.decapitalize(prop)).observe(model);
	}

	Class<?> modelType(String prop) {
		return (Class<?>) BeanProperties.value((Class) model.getClass(), Introspector.decapitalize(prop)).getValueType();
	}

	/**
	 * Une liaison : les validateurs vérifient la valeur du widget avant qu'elle passe au modèle.
	 */
	public class BindingRegister implements IValidator {
		final IObservableValue target;
		final CompoundValidators.CompoundValidator<?> validator;
		/**
		 * Assigned by register right after construction; addObservableListener and activated call
		 * through it, so they need the register to be bound first.
		 */
		Binding binding;
		ActivateFromValue<?> activer;
		String valueWhenDisabled;

		BindingRegister(IObservableValue target, WidgetLabel<?> wl, IValidatorMessage... validators) {
			this.target = target;
			this.validator = new CompoundValidators.CompoundValidator<>(wl, validators);
		}

		public IObservableValue getWidgetObservableValue() {
			return target;
		}

		/**
		 * Un widget désactivé par son activateur n'est pas vérifié.
		 */
		public void setActiverProvider(ActivateFromValue<?> activer) {
			this.activer = activer;
			this.valueWhenDisabled = null;
		}

		/**
		 * Et, désactivé, il prend la valeur valueWhenDisabled.
		 */
		public void setActiverProvider(ActivateFromValue<?> activer, String valueWhenDisabled) {
			this.activer = activer;
			this.valueWhenDisabled = valueWhenDisabled;
		}

		/**
		 * La valeur est revérifiée à chaque changement de l'observable.
		 */
		public void addObservableListener(IObservableValue observable) {
			observable.addValueChangeListener(e -> binding.validateTargetToModel());
		}

		@Override
		public IStatus validate(Object value) {
			if (activer != null && !activer.isActive()) {
				// validCtrl(true) is called on the compound validator before OK is returned, so a
				// disabled widget never blocks the model update.
				validator.validCtrl(true);
				return ValidationStatus.ok();
			}
			return validator.validate(value);
		}

		void activated() {
			if (activer == null)
				return;
			// Only a disabled widget with a configured value is overwritten; revalidation runs in
			// every case, so a widget that has just been enabled is checked again at once.
			if (!activer.isActive() && valueWhenDisabled != null)
				target.setValue(valueWhenDisabled);
			binding.validateTargetToModel();
		}
	}

	BindingRegister register(IObservableValue target, WidgetLabel<?> wl, String prop, IConverter toModel, IConverter toTarget, IValidatorMessage... validators) {
		BindingRegister reg = new BindingRegister(target, wl, validators);
		// POLICY_CONVERT converts and validates each widget change but writes the model only on
		// updateModels; reg runs on the raw widget value, before any conversion.
		UpdateValueStrategy t2m = new UpdateValueStrategy(UpdateValueStrategy.POLICY_CONVERT).setAfterGetValidator(reg);
		UpdateValueStrategy m2t = new UpdateValueStrategy();
		// Converters are set as a pair; with none, the widget and property values must already
		// have compatible types.
		if (toModel != null) {
			t2m.setConverter(toModel);
			m2t.setConverter(toTarget);
		}
		// binding is set before the register is returned, so listeners added to it later can
		// revalidate through it.
		reg.binding = context.bindValue(target, modelValue(prop), t2m, m2t);
		registers.add(reg);
		return reg;
	}

	public BindingRegister registerBindingText(WidgetLabel<Text> wl, String prop, IValidatorMessage... validators) {
		return register(WidgetProperties.text(SWT.Modify).observe(wl.getWidget()), wl, prop, null, null, validators);
	}

	public void createBindingText(WidgetLabel<Text> wl, String prop, IValidatorMessage... validators) {
		registerBindingText(wl, prop, validators);
	}

	/**
	 * Une propriété texte du modèle garde la date en "yyyyMMdd" ; vide, le widget montre le jour.
	 */
	public BindingRegister createBindingDateTime(WidgetLabel<DateTime> wl, String prop, IValidatorMessage... validators) {
		IObservableValue target = WidgetProperties.dateTimeSelection().observe(wl.getWidget());
		// A property that is not text is bound without converters, so it must accept the Date the
		// widget gives.
		if (modelType(prop) != String.class)
			return register(target, wl, prop, null, null, validators);
		DataConverters.DateConverter dc = new DataConverters.DateConverter();
		// Widget to model: a selected date of 8 January 2012 is stored as 20120108.
		IConverter toModel = IConverter.create(Date.class, String.class, d -> dc.convertToString((Date) d));
		IConverter toTarget = IConverter.create(String.class, Date.class, s -> {
			Date d = dc.convertFromString((String) s);
			// Model to widget: only the first 8 characters are read, so 20120108153000 shows 8
			// January 2012; an empty or invalid text gives today's date instead of null.
			return d == null ? new Date() : d;
		});
		return register(target, wl, prop, toModel, toTarget, validators);
	}

	/**
	 * Deux dates liées, la première au plus égale à la seconde ; l'erreur est écrite dans status.
	 */
	public void createBindingPeriod(WidgetLabel<DateTime> debut, String propDebut, WidgetLabel<DateTime> fin, String propFin, Label status) {
		BindingRegister r0 = createBindingDateTime(debut, propDebut);
		BindingRegister r1 = createBindingDateTime(fin, propFin);
		// The cross check compares the two widget observables, not the model properties, so an
		// inverted period shows up before OK.
		CrossedValidators.MultiValidatorPeriodDate mv = new CrossedValidators.MultiValidatorPeriodDate(r0.getWidgetObservableValue(),
				CrossedValidators.RELATION.BEFORE, r1.getWidgetObservableValue(), fin.labelLabel());
		context.addValidationStatusProvider(mv);
		if (status != null)
			mv.getValidationStatus().addValueChangeListener(e -> {
				if (!status.isDisposed())
					status.setText(e.diff.getNewValue().isOK() ? "" : e.diff.getNewValue().getMessage());
			});
	}

	/**
	 * Boutons radio : le modèle prend la valeur du bouton coché (values[i] pour radios[i]).
	 */
	public <E extends Enum<E>> BindingRegister registerBindingSelection(Class<E> clazz, Control[] radios, E[] values, String prop) {
		SelectObservableValue<E> sov = new SelectObservableValue<>(clazz);
		// values must have at least as many entries as radios, and each control must be a Button,
		// or this loop throws.
		for (int i = 0; i < radios.length; i++)
			sov.addOption(values[i], WidgetProperties.buttonSelection().observe((Button) radios[i]));
		// The first radio stands for the whole group in the WidgetLabel, whose label argument is
		// null; this binding has no validators.
		return register(sov, new WidgetLabel<>(radios[0].getParent(), null, radios[0], radios[0].getStyle()), prop, null, null);
	}

	public BindingRegister registerBindingSelection(Combo combo, String prop, IValidatorMessage... validators) {
		return register(WidgetProperties.text().observe(combo), new WidgetLabel<>(combo.getParent(), null, combo, combo.getStyle()), prop, null, null,
				validators);
	}

	/**
	 * À chaque changement des valeurs qui les commandent, et tout de suite : les groupes puis les
	 * contrôles sont activés ou non, et les liaisons de ces contrôles revérifiées.
	 */
	public void addActivation(ActivationCtrlList list, ActivateFromValue<?>... activers) {
		// The LinkedHashSet keeps one listener per distinct observable, so two activators sharing
		// an observable do not run the pass twice for one change.
		Set<IObservableValue<?>> observables = new LinkedHashSet<>();
		if (list != null)
			observables.add(list.getActiver().getObservable());
		for (ActivateFromValue<?> a : activers)
			observables.add(a.getActiver().getObservable());
		Runnable run = () -> {
			if (list != null)
				list.activate();
			for (ActivateFromValue<?> a : activers)
				a.activate();
			for (BindingRegister reg : registers) {
				// contains uses equals, which ActivateFromValue does not override, so only
				// registers given the very same activator instance are revalidated.
				if (Arrays.asList(activers).contains(reg.activer))
					reg.activated();
			}
		};
		for (IObservableValue<?> o : observables)
			o.addValueChangeListener(e -> run.run());
		// The first pass runs at once, so controls start in the state that the current values call
		// for.
		run.run();
	}
}
