package melmevan.tlsi.security.exception;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.annotation.ErrorCategory;

/**
 * Echec d'un fournisseur de certificats (annuaire LDAP, dossier local).
 */
@ErrorCategory(31)
public class CertificatProviderException extends ExceptionMelmevan {

	private static final long serialVersionUID = 1L;

	public CertificatProviderException(String message, Throwable cause, int n) {
		super(message, cause, n);
	}
}
