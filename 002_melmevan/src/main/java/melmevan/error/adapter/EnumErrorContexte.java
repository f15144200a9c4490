package melmevan.error.adapter;

import melmevan.error.annotation.ErrorContexteID;
import melmevan.error.binding.ErrorParameter;
import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IErrorManager;
import melmevan.service.ServiceManager;
import melmevan.util.IEnumState;

import java.util.EnumMap;
import java.util.Map;

/**
 * Les erreurs d'une enumeration de contexte (@ErrorContexteID) : identifiant, description et code de chacune. Le
 * script d'erreur (IErrorManager), s'il est enregistre, remplace le libelle (getState()) et le code (le rang) de
 * l'enumeration.
 */
public class EnumErrorContexte<E extends Enum<E>> {

	private final Class<E> clazz;
	private final String contexteID;
	private final Map<E, String> descriptions;

	EnumErrorContexte(Class<E> clazz) {
		this.clazz = clazz;
		ErrorContexteID id = clazz.getAnnotation(ErrorContexteID.class);
		this.contexteID = id == null ? clazz.getSimpleName() : id.id();
		this.descriptions = new EnumMap<E, String>(clazz);
	}

	public String getContexteID() {
		return contexteID;
	}

	public String getErrorID(E e) {
		return contexteID + "." + e.name();
	}

	E valueOf(String name) {
		for (E e : clazz.getEnumConstants())
			if (e.name().equals(name))
				return e;
		return null;
	}

	/**
	 * Charge les descriptions : celles du script d'erreur, sinon le libelle de l'enumeration.
	 */
	public synchronized void load() {
		IErrorManager iem = ServiceManager.getInstance().get(IErrorManager.class);
		for (E e : clazz.getEnumConstants()) {
			String description = e instanceof IEnumState ? ((IEnumState) e).getState() : e.name();
			if (iem != null) {
				try {
					ErrorParameter ep = iem.getError(getErrorID(e));
					if (ep != null && !ep.getMessage().isEmpty())
						description = ep.getMessage();
				} catch (ExceptionMelmevan ex) {
					ExceptionMelmevan.ignore(ex, "script d'erreur " + getErrorID(e));
				}
			}
			descriptions.put(e, description);
		}
	}

	public synchronized String getDescription(E e) {
		if (descriptions.isEmpty())
			load();
		return descriptions.get(e);
	}

	/**
	 * @return l'erreur dont le code (celui du script, sinon le rang) vaut code, null s'il n'y en a pas
	 */
	public E searchCode(int code, IErrorManager iem) throws ExceptionMelmevan {
		for (E e : clazz.getEnumConstants()) {
			ErrorParameter ep = iem == null ? null : iem.getError(getErrorID(e));
			int c = ep != null && ep.getCode() >= 0 ? ep.getCode() : e.ordinal();
			if (c == code)
				return e;
		}
		return null;
	}
}
