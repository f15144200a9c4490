package melmevan.error.adapter;

import melmevan.error.binding.ErrorParameter;
import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IErrorManager;
import melmevan.tlsi.constante.ErrorReplaceTlsi;

import java.util.HashMap;
import java.util.Map;

/**
 * Contextes d'erreurs par enumeration, et creation des erreurs a partir de leur identifiant "contexte.CONSTANTE".
 */
public class ErrorFactory {

	private static final Map<Class<?>, EnumErrorContexte<?>> parClasse = new HashMap<Class<?>, EnumErrorContexte<?>>();
	private static final Map<String, EnumErrorContexte<?>> parID = new HashMap<String, EnumErrorContexte<?>>();

	@SuppressWarnings("unchecked")
	public static synchronized <E extends Enum<E>> EnumErrorContexte<E> getErrorContexte(Class<E> clazz) {
		EnumErrorContexte<E> ctx = (EnumErrorContexte<E>) parClasse.get(clazz);
		if (ctx == null) {
			ctx = new EnumErrorContexte<E>(clazz);
			parClasse.put(clazz, ctx);
			parID.put(ctx.getContexteID(), ctx);
		}
		return ctx;
	}

	private static synchronized String description(String errorID) {
		int i = errorID.lastIndexOf('.');
		EnumErrorContexte<?> ctx = i < 0 ? null : parID.get(errorID.substring(0, i));
		return ctx == null ? null : description(ctx, errorID.substring(i + 1));
	}

	private static <E extends Enum<E>> String description(EnumErrorContexte<E> ctx, String name) {
		E e = ctx.valueOf(name);
		return e == null ? null : ctx.getDescription(e);
	}

	/**
	 * Erreur errorID pour une exception de type clazz : l'entree du script d'erreur iem si elle existe, sinon la
	 * description de l'enumeration du contexte, sinon message ; repl fournit les variables du libelle.
	 */
	public static ErrorParameter createError(Class<? extends ExceptionMelmevan> clazz, IErrorManager iem, String errorID,
			String message, ErrorReplaceTlsi repl) {
		ErrorParameter script = null;
		if (iem != null) {
			try {
				script = iem.getError(errorID);
			} catch (ExceptionMelmevan e) {
				ExceptionMelmevan.ignore(e, "script d'erreur " + errorID + " (" + clazz.getSimpleName() + ")");
			}
		}
		ErrorParameter ep;
		if (script != null) {
			ep = new ErrorParameter(errorID, script.getMessage(), script.getCode());
		} else {
			String description = description(errorID);
			ep = new ErrorParameter(errorID, description == null ? message : description, -1);
		}
		ep.setReplace(repl);
		return ep;
	}
}
