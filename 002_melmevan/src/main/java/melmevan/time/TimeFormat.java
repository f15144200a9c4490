package melmevan.time;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Format de date (motif SimpleDateFormat). La lecture est stricte : le texte doit avoir la longueur du motif et
 * etre une date reelle (20240230 est refuse).
 */
public class TimeFormat {

	private final String pattern;

	public TimeFormat(String pattern) {
		this.pattern = pattern;
	}

	private SimpleDateFormat format() {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		return sdf;
	}

	public String getTimeStamp(Date date) {
		return format().format(date);
	}

	public String currentTimeStamp() {
		return getTimeStamp(TimeManager.getInstance().getCurrentDate());
	}

	/**
	 * @return la date lue, null si le texte n'est pas une date de ce format
	 */
	private Date parse(String s) {
		if (s == null || s.length() != pattern.length())
			return null;
		ParsePosition pos = new ParsePosition(0);
		Date d = format().parse(s, pos);
		return pos.getIndex() == s.length() ? d : null;
	}

	public Date getDateFormTimeStamps(String s) throws ExceptionMelmevan {
		Date d = parse(s);
		if (d == null)
			throw new ParameterException("Date invalide : \"" + s + "\" (format " + pattern + ")", 0);
		return d;
	}

	public boolean valideDate(String s) {
		return parse(s) != null;
	}

	/**
	 * Ecrit dans le format cible une date de ce format.
	 * 
	 * @return la date convertie, null si s n'est pas une date de ce format
	 */
	public String conversion(String s, TimeFormat cible) {
		Date d = parse(s);
		return d == null ? null : cible.getTimeStamp(d);
	}

	@Override
	public String toString() {
		return pattern;
	}
}
