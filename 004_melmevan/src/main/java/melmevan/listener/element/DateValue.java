package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.uid.IUid;
import melmevan.validation.ValidationDate;

/**
 * Date AAAAMMJJ d'un document, validée comme date.
 */
public class DateValue extends DocumentValue {

	public DateValue(IUid uid, IDocument doc) {
		super(uid, doc);
		addValidationListener(new ValidationDate());
	}
}
