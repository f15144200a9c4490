/*
 * Checks a period value of the form "JJMMAAAA-JJMMAAAA" once spaces are removed. An empty value is
 * valid only when the value has no uid, and a value still flagged by containSharp is incomplete.
 * Otherwise the value needs 17 characters with '-' at index 8 and two valid dates, the first no
 * later than the second.
 */
package melmevan.listener;

import melmevan.document.IDocument;
import melmevan.listener.element.IValue;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

/**
 * Validation d'une période "JJMMAAAA-JJMMAAAA" (espaces permis) : deux dates correctes, la
 * première au plus tard égale à la seconde.
 */
public class InterneValidationPeriode implements IValidationListener {

	private IValue iv;

	@Override
	public void setDocument(IDocument doc) {
	}

	@Override
	public void setValue(IValue v) {
		iv = v;
	}

	@Override
	public Etat validation() {
		// Spaces are removed first; for example "01012020 - 31122020" becomes "01012020-31122020".
		String s = StringUtils.cast(iv.getCurrentValue()).replace(" ", "");
		// A value made only of '#' and '-' counts as empty.
		if (s.replace("#", "").replace("-", "").isEmpty()) {
			IUid uid = iv.getUid();
			return uid == null || uid.isEmpty() ? Etat.VALID : Etat.INCOMPLET;
		}
		if (StringUtils.containSharp(s))
			return Etat.INCOMPLET;
		// 17 is 8 date digits, the dash and 8 date digits.
		if (s.length() != 17 || s.charAt(8) != '-')
			return Etat.faux();
		String debut = s.substring(0, 8);
		String fin = s.substring(9);
		if (!TimeManager.FORMAT_DATE_DMY.valideDate(debut) || !TimeManager.FORMAT_DATE_DMY.valideDate(fin))
			return Etat.faux();
		// ymd reorders each date to year, month, day so that string comparison follows the
		// calendar; for example "31122020" becomes "20201231". Equal dates are valid.
		return ymd(debut).compareTo(ymd(fin)) <= 0 ? Etat.VALID : Etat.faux();
	}

	private static String ymd(String dmy) {
		return dmy.substring(4) + dmy.substring(2, 4) + dmy.substring(0, 2);
	}

	@Override
	public String getDescription() {
		return "Période incorrecte";
	}
}
