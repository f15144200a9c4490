package melmevan.service;

import melmevan.listener.IValidation;
import melmevan.util.uid.AbstractLabel;

/**
 * Definitions de fonctions : validations a ajouter a un champ.
 */
public interface IFonctionDefinition {

	Iterable<? extends IValidation> buildValidations(AbstractLabel<?> label);
}
