package melmevan.listener;

/**
 * Règle de validation fournie par le service IFonctionDefinition.
 */
public interface IValidation extends IValidationListener {
}
