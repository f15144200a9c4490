package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

/**
 * Valeur calculée : "true" quand la date AAAAMMJJ du document (uid date) tombe dans sa période
 * "JJMMAAAA-JJMMAAAA" (uid periode, espaces permis), sinon "false".
 */
public class TestPeriodeValue extends DocumentValue {

	private final IUid periode;
	private final IUid date;

	public TestPeriodeValue(IUid.TestPeriode uid, IDocument doc, IUid periode, IUid date) {
		super(uid, doc);
		this.periode = periode;
		this.date = date;
	}

	@Override
	public String getCurrentValue() {
		String p = StringUtils.cast(doc.getDeepValue(periode)).replace(" ", "");
		String d = StringUtils.cast(doc.getDeepValue(date));
		if (p.length() != 17 || d.length() != 8)
			return "false";
		return Boolean.toString(ymd(p.substring(0, 8)).compareTo(d) <= 0 && d.compareTo(ymd(p.substring(9))) <= 0);
	}

	private static String ymd(String dmy) {
		return dmy.substring(4) + dmy.substring(2, 4) + dmy.substring(0, 2);
	}

	@Override
	public void setCurrentValue(String s) {
	}
}
