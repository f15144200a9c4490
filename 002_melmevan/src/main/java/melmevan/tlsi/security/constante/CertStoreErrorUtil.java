package melmevan.tlsi.security.constante;

import melmevan.error.adapter.EnumErrorContexte;
import melmevan.error.adapter.ErrorFactory;
import melmevan.error.binding.ErrorParameter;
import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.tlsi.constante.ErrorReplaceTlsi;
import melmevan.tlsi.security.exception.CertificatCheckException;
import melmevan.tlsi.security.exception.CertificatProviderException;
import melmevan.tlsi.security.exception.KeyStoreAccessException;
import melmevan.tlsi.security.pkcs.exception.PKCS12KeystoreAccessException;
import melmevan.util.IEnumState;

public class CertStoreErrorUtil {
	/**
	 * génération d'une exception en faisant appel au script d'erreur
	 * 
	 * @param <V>
	 *            exception étendant ExceptionMelmevan
	 * @param <E>
	 *            Enumération implémentant un état
	 * @param exceptionClazz
	 *            classe de l'exception à crée
	 * @param clazz
	 *            contexte des codes d'erreur (appel au script)
	 * @param err
	 *            erreur
	 * @param msg
	 *            complement du message
	 * @param e
	 *            nested
	 * @return une exception du type passe en param
	 */
	public static <V extends ExceptionMelmevan, E extends Enum<E> & IEnumState> V genError(
			Class<V> exceptionClazz, Class<E> clazz, E err, String msg,
			Throwable e) {
		// The replacement carries msg and the text of the nested cause for the error script.
		ErrorReplaceTlsi repl = new ErrorReplaceTlsi("");
		repl.setMessage(msg);
		repl.addErrorMessage(e);

		EnumErrorContexte<E> errContextePJ = ErrorFactory.getErrorContexte(clazz);
		IErrorManager iem = ServiceManager.getInstance().get(IErrorManager.class);
		ErrorParameter ep = ErrorFactory.createError(exceptionClazz, iem,
				errContextePJ.getErrorID(err), "", repl);
		// The enum ordinal is passed as the default code, so reordering the constants of E changes
		// the code produced.
		ep.replaceDefault(msg, err.ordinal());

		if (exceptionClazz.equals(CertificatProviderException.class)) {
			// Each unchecked cast matches because exceptionClazz equals the class built in that
			// branch.
			return (V) new CertificatProviderException(ep.getMessage(), e,
					ep.getCode());
		} else if (exceptionClazz.equals(CertificatCheckException.class)) {
			return (V) new CertificatCheckException(ep.getMessage(), e, ep.getCode());
		} else if (exceptionClazz.equals(KeyStoreAccessException.class)) {
			return (V) new KeyStoreAccessException(ep.getMessage(), e, ep.getCode());
		} else if (exceptionClazz.equals(PKCS12KeystoreAccessException.class)) {
			return (V) new PKCS12KeystoreAccessException(ep.getMessage(), e,
					ep.getCode());
		}
		// Any exception class other than the four above yields null.
		return null;
	}
}
