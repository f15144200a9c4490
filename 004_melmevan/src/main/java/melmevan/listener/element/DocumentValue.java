/*
 * Stores the value as a plain string. The id-based read and write use the formater registered
 * under that id to convert the string, and fall back to the raw string when no formater is found.
 */
package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.StringUtils;
import melmevan.util.formater.Formater;
import melmevan.util.uid.IUid;

/**
 * Valeur texte d'un document, lue ou écrite directement ou par un formater.
 */
public class DocumentValue extends AbstractValue {

	protected String value = "";

	public DocumentValue(IUid uid, IDocument doc) {
		super(uid, doc);
	}

	@Override
	public String getCurrentValue() {
		return value;
	}

	@Override
	public Object getCurrentValue(String id) {
		// A null id or an id with no registered formater returns the raw string.
		Formater f = id == null ? null : map.get(id);
		return f == null ? value : f.conversionFromString(value);
	}

	@Override
	public void setCurrentValue(String s) {
		value = s;
	}

	@Override
	public void setCurrentValue(String id, Object o) {
		Formater f = id == null ? null : map.get(id);
		// With no formater, the value is stored only when the id is null or the object is a
		// String; a non-String object under an unknown id is silently dropped.
		if (f != null)
			setCurrentValue(f.conversionToString(o));
		else if (id == null || o instanceof String)
			setCurrentValue(StringUtils.cast(o));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + iud + "]=>" + getCurrentValue();
	}
}
