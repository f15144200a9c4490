package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.time.TimeManager;
import melmevan.util.uid.IUid;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Valeur calculée à la lecture : la date du jour, ou la date AAAAMMJJ lue dans le document sous
 * baseTime, écrite au format arg (par exemple "yyyyMMdd"). Les écritures sont ignorées.
 */
public class SystemValue extends DocumentValue {

	public SystemValue(IUid.SystemUID uid, IDocument doc) {
		super(uid, doc);
	}

	@Override
	public String getCurrentValue() {
		IUid.SystemUID uid = (IUid.SystemUID) iud;
		Date date = new Date();
		if (uid.getBaseTime() != null && doc != null) {
			String base = doc.getDeepValue(uid.getBaseTime());
			if (base != null && TimeManager.FORMAT_DATE.valideDate(base))
				date = new SimpleDateFormat("yyyyMMdd").parse(base, new ParsePosition(0));
		}
		return new SimpleDateFormat(uid.getArg()).format(date);
	}

	@Override
	public void setCurrentValue(String s) {
	}
}
