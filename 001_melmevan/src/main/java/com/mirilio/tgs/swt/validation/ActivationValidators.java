package com.mirilio.tgs.swt.validation;

import com.mirilio.tgs.swt.widget.IListControl;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.swt.widgets.Control;

/**
 * Activation de contrôles selon la valeur d'une observable.
 */
public class ActivationValidators {

	/**
	 * Actif quand la valeur de l'observable, en texte, vaut value.
	 */
	public static class ActiverValue {
		final IObservableValue<?> observable;
		final String value;

		public ActiverValue(IObservableValue<?> observable, String value) {
			this.observable = observable;
			this.value = value;
		}

		public IObservableValue<?> getObservable() {
			return observable;
		}

		public boolean isActive() {
			return value.equals(String.valueOf(observable.getValue()));
		}
	}

	/**
	 * Un contrôle activé quand son ActiverValue l'est.
	 */
	public static class ActivateFromValue<T extends Control> {
		final T control;
		final ActiverValue activer;

		public ActivateFromValue(T control, ActiverValue activer) {
			this.control = control;
			this.activer = activer;
		}

		public ActiverValue getActiver() {
			return activer;
		}

		public boolean isActive() {
			return activer.isActive();
		}

		public boolean activate() {
			boolean b = activer.isActive();
			if (!control.isDisposed())
				control.setEnabled(b);
			return b;
		}
	}

	/**
	 * Tous les contrôles de groupes, activés quand la valeur de l'observable, en texte, vaut value.
	 */
	public static class ActivationCtrlList {
		final ActiverValue activer;
		final IListControl[] lists;

		public ActivationCtrlList(IObservableValue<?> observable, String value, IListControl[] lists) {
			this.activer = new ActiverValue(observable, value);
			this.lists = lists;
		}

		public ActiverValue getActiver() {
			return activer;
		}

		public boolean activate() {
			boolean b = activer.isActive();
			for (IListControl lc : lists) {
				for (Control c : lc.getList()) {
					if (!c.isDisposed())
						c.setEnabled(b);
				}
			}
			return b;
		}
	}
}
