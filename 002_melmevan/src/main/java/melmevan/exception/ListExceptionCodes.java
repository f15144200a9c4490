/*
 * Lists rule error codes, each binding a numeric code, an exception class, a bypass flag and a
 * header text. createException builds an instance of the bound class by reflection, and toString
 * uses such an instance to build and cache a hex code string. getExceptionCodes goes the other
 * way, passing the hex form of an int to EnumUtil.getEnumValue to find a constant.
 */
package melmevan.exception;

import melmevan.util.EnumUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public enum ListExceptionCodes {
	SMG_DEMANDE_OBLIGATOIRE(8000, ParameterException.class, false, "SMG"),
	SMG_MONTANT_AMO(8001, ParameterException.class, false, "SMG"),
	RPC_MONTANTPEC(5000, ParameterException.class, false, "PEC"),
	NABM_B20(6000, ParameterException.class, true, "Minimum B20");

	private Class<? extends ExceptionMelmevan> clazz;
	private String entete;
	private int code_l;

	private ListExceptionCodes(int code_l, Class<? extends ExceptionMelmevan> clazz, boolean bypass, String entete) {
		this.code_l = code_l;
		this.entete = entete;
		this.clazz = clazz;
		this.bypass = bypass;
	}

	public int getCodeL() {
		return code_l;
	}

	public String getEntete() {
		return entete;
	}

	public String toString() {
		// The hex string is cached only once built. If createException returns null or throws
		// ConceptionException, "" is returned, code_hl stays empty, and the next call tries again.
		if (code_hl.isEmpty()) {
			try {
				ExceptionMelmevan e = createException("");
				if (e == null) {
					return "";
				}
				code_hl = enumFormat(e.getCode());
			} catch (ConceptionException e) {
				e.printStackTrace();
			}
		}
		return code_hl;
	}

	private String code_hl = "";
	private boolean bypass;

	public static String enumFormat(int code) {
		// Lower-case hex without padding, e.g. 8000 gives "1f40" and 6000 gives "1770".
		return Integer.toHexString(code);
	}

	@SuppressWarnings("static-method")
	public boolean isErrRegle() {
		return true;
	}

	public boolean bypass() {
		return bypass;
	}

	public static ListExceptionCodes getExceptionCodes(int code) {
		return EnumUtil.getEnumValue(ListExceptionCodes.class, enumFormat(code));

	}

	public ExceptionMelmevan createException(String message) throws ConceptionException {
		try {
			// Uses the first declared constructor with exactly two parameters and passes (message,
			// code_l), boxing the int. getDeclaredConstructors has no fixed order, and the
			// parameter count of each constructor is printed to standard output.
			for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
				System.out.println(constructor.getParameterTypes().length);
				if (constructor.getParameterTypes().length != 2)
					continue;
				// If the two-parameter constructor's types do not accept a String and an Integer,
				// newInstance throws IllegalArgumentException, which is printed, and the method
				// ends by returning null.
				return (ExceptionMelmevan) constructor.newInstance(message, code_l);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
			// Only the two instantiation and access failures are rethrown as ConceptionException;
			// the other caught exceptions are printed and end in a null return.
			throw new ConceptionException("la classe n'est pas instanciable:", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new ConceptionException("la classe n'est pas instanciable:", e);
		}
		// Reached when the class has no two-parameter constructor or one of the printed exceptions
		// occurred.
		return null;
	}
}
