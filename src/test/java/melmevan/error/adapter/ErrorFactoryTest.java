/*
 * Checks the text and code of _CRYPTO_ERROR entries, first from the enum alone and then with an
 * IErrorManager registered in ServiceManager. clear removes the manager after each test and
 * reloads the context so a script's text does not carry into the next test.
 */
package melmevan.error.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import melmevan.error.binding.ErrorParameter;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.tlsi.constante.ITLSIErrorConstante._CRYPTO_ERROR;
import melmevan.tlsi.constante.ErrorReplaceTlsi;

public class ErrorFactoryTest {

	@After
	public void clear() {
		ServiceManager.getInstance().put(IErrorManager.class, null);
		ErrorFactory.getErrorContexte(_CRYPTO_ERROR.class).load();
	}

	/**
	 * The message fills %{message}, and the exception, when given, supplies the error text for
	 * %{erreur}.
	 */
	private static ErrorReplaceTlsi repl(String msg, Throwable e) {
		ErrorReplaceTlsi r = new ErrorReplaceTlsi("");
		r.setMessage(msg);
		r.addErrorMessage(e);
		return r;
	}

	@Test
	public void withoutScriptTheEnumGivesTextAndCode() throws ExceptionMelmevan {
		EnumErrorContexte<_CRYPTO_ERROR> ctx = ErrorFactory.getErrorContexte(_CRYPTO_ERROR.class);
		assertEquals("CRYPTO.LECTEUR_ABSENT", ctx.getErrorID(_CRYPTO_ERROR.LECTEUR_ABSENT));
		assertEquals("Auncun lecteur connecté", ctx.getDescription(_CRYPTO_ERROR.LECTEUR_ABSENT));
		// as CertStoreErrorUtil.genError: the ordinal is the default code
		ErrorParameter ep = ErrorFactory.createError(ParameterException.class, null, ctx.getErrorID(_CRYPTO_ERROR.LECTEUR_ABSENT), "", repl("pkcs11", null));
		// With no script the ordinal becomes the code; LECTEUR_ABSENT has ordinal 2, hence code 2.
		ep.replaceDefault("pkcs11", _CRYPTO_ERROR.LECTEUR_ABSENT.ordinal());
		assertEquals("Auncun lecteur connecté : pkcs11", ep.getMessage());
		assertEquals(2, ep.getCode());
		assertEquals(_CRYPTO_ERROR.LECTEUR_ABSENT, ctx.searchCode(2, null));
		// A code matching no entry gives null.
		assertNull(ctx.searchCode(99, null));
	}

	@Test
	public void scriptOverridesTextAndCode() throws ExceptionMelmevan {
		// The script answers for a single ID and gives null for every other, so other entries keep
		// the enum values.
		IErrorManager script = id -> id.equals("CRYPTO.ECHEC_SESSION_CPS") ? new ErrorParameter(id, "Session %{message} (%{erreur})", 40) : null;
		ServiceManager.getInstance().put(IErrorManager.class, script);
		EnumErrorContexte<_CRYPTO_ERROR> ctx = ErrorFactory.getErrorContexte(_CRYPTO_ERROR.class);
		// load is called after registering the script so the context reads its text and code.
		ctx.load();
		assertEquals("Session %{message} (%{erreur})", ctx.getDescription(_CRYPTO_ERROR.ECHEC_SESSION_CPS));
		ErrorParameter ep = ErrorFactory.createError(ParameterException.class, script, "CRYPTO.ECHEC_SESSION_CPS", "", repl("CPS3", new Exception("C_OpenSession")));
		// The default 3 loses to the script's code 40; %{message} becomes CPS3 and %{erreur}
		// becomes C_OpenSession.
		ep.replaceDefault("", 3);
		assertEquals("Session CPS3 (C_OpenSession)", ep.getMessage());
		assertEquals(40, ep.getCode());
		assertEquals(_CRYPTO_ERROR.ECHEC_SESSION_CPS, ctx.searchCode(40, script));
		// Once the script has set 40, the default 3 finds no entry.
		assertNull(ctx.searchCode(3, script));
	}
}
