package melmevan.tlsi.pkcs11;

import melmevan.error.adapter.EnumErrorContexte;
import melmevan.error.adapter.ErrorFactory;
import melmevan.error.binding.ErrorParameter;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.tlsi.constante.ErrorReplaceTlsi;
import melmevan.tlsi.constante.ITLSIErrorConstante._CRYPTO_ERROR;
import melmevan.tlsi.crypto.exception.CryptoException;

/**
 * Exceptions des erreurs de la carte CPS, message et code tirés du script d'erreur (sinon du libellé et du rang de
 * l'erreur), comme CertStoreErrorUtil.
 */
public class CryptoErrorUtil {

	/**
	 * Lève toujours l'exception de l'erreur err ; detail complète son libellé.
	 */
	public static void genCryptoException(_CRYPTO_ERROR err, String detail, Throwable e) throws CryptoException {
		ErrorReplaceTlsi repl = new ErrorReplaceTlsi("");
		repl.setMessage(detail);
		repl.addErrorMessage(e);
		EnumErrorContexte<_CRYPTO_ERROR> ctx = ErrorFactory.getErrorContexte(_CRYPTO_ERROR.class);
		IErrorManager iem = ServiceManager.getInstance().get(IErrorManager.class);
		ErrorParameter ep = ErrorFactory.createError(CryptoException.class, iem, ctx.getErrorID(err), "", repl);
		ep.replaceDefault(detail, err.ordinal());
		throw new CryptoException(ep.getMessage(), e, ep.getCode());
	}
}
