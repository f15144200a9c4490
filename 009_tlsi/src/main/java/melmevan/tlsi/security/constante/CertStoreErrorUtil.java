/*
 * Builds a typed exception from an error enum value, a message and a cause. genError puts the
 * message and cause into an ErrorReplaceTlsi and looks up the enum's error ID through the error
 * context of its class. It then asks the IErrorManager service from ServiceManager for an
 * ErrorParameter, and creates the requested exception from that parameter's message and code.
 */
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

    @SuppressWarnings("unchecked")
    public static <V extends ExceptionMelmevan, E extends Enum<E> & IEnumState> V genError(Class<V> exceptionClazz,
	    Class<E> clazz, E err, String msg, Throwable e) {
	ErrorReplaceTlsi repl = new ErrorReplaceTlsi("");
	repl.setMessage(msg);
	repl.addErrorMessage(e);
	EnumErrorContexte<E> errContextePJ = ErrorFactory.getErrorContexte(clazz);
	IErrorManager iem = ServiceManager.getInstance().get(IErrorManager.class);
	ErrorParameter ep = ErrorFactory.createError(exceptionClazz, iem, errContextePJ.getErrorID(err), "", repl);
	// The enum constant's ordinal is passed along with the message as the default replacement
	// values.
	ep.replaceDefault(msg, err.ordinal());

	// Classes are compared for exact equality, so a subclass of one of these four types does not
	// match, and any other class returns null.
	if (exceptionClazz.equals(CertificatProviderException.class))
	    return (V) new CertificatProviderException(ep.getMessage(), e, ep.getCode());
	if (exceptionClazz.equals(CertificatCheckException.class))
	    return (V) new CertificatCheckException(ep.getMessage(), e, ep.getCode());
	if (exceptionClazz.equals(KeyStoreAccessException.class))
	    return (V) new KeyStoreAccessException(ep.getMessage(), e, ep.getCode());
	if (exceptionClazz.equals(PKCS12KeystoreAccessException.class))
	    return (V) new PKCS12KeystoreAccessException(ep.getMessage(), e, ep.getCode());
	return null;
    }
}
