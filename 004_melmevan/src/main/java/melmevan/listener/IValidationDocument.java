package melmevan.listener;

/**
 * Marque les classes de validation d'un sous-document (IUid.DocUID).
 */
public interface IValidationDocument {
}
