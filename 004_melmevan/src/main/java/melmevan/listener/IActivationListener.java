/*
 * Activation rule of a field; ActivationState.actif() is true only for ON.
 */
package melmevan.listener;

/**
 * Règle d'activation d'un champ.
 */
public interface IActivationListener {

	enum ActivationState {
		ON, OFF;

		public boolean actif() {
			return this == ON;
		}
	}

	ActivationState activation();
}
