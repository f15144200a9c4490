package melmevan.tlsi.constante;

import melmevan.error.adapter.EnumErrorContexte;
import melmevan.error.adapter.ErrorFactory;
import melmevan.error.binding.ErrorParameter;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.tlsi.constante.ITLSIErrorConstante._ASSERTION_ERROR;
import melmevan.tlsi.exception.AssertionException;

/**
 * Exceptions des erreurs TLSI, message et code tirés du script d'erreur (sinon du libellé et du rang de l'erreur),
 * comme CertStoreErrorUtil.
 */
public class TLSIErrorUtil {

	/**
	 * Lève toujours l'exception de l'erreur err.
	 */
	public static void genAssertionException(_ASSERTION_ERROR err, String msg, Throwable e) throws AssertionException {
		throw createAssertionException(err, msg, e);
	}

	public static AssertionException createAssertionException(_ASSERTION_ERROR err, String msg, Throwable e) {
		ErrorReplaceTlsi repl = new ErrorReplaceTlsi("");
		repl.setMessage(msg);
		repl.addErrorMessage(e);
		EnumErrorContexte<_ASSERTION_ERROR> ctx = ErrorFactory.getErrorContexte(_ASSERTION_ERROR.class);
		IErrorManager iem = ServiceManager.getInstance().get(IErrorManager.class);
		ErrorParameter ep = ErrorFactory.createError(AssertionException.class, iem, ctx.getErrorID(err), "", repl);
		ep.replaceDefault(msg, err.ordinal());
		return new AssertionException(ep.getMessage(), e, ep.getCode());
	}
}
