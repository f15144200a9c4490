/*
 * Converts between Java dates and XML xs:dateTime values, and turns an xs:dateTime text into a
 * local timestamp through TimeManager. Each conversion obtains a new DatatypeFactory. currentDate
 * takes the time from TimeManager instead of reading the system clock directly.
 */
package melmevan.tlsi.formater;

import melmevan.time.TimeManager;
import melmevan.tlsi.annotation.FormaterID;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Dates XML (xs:dateTime) en temps universel, à la seconde : "2024-03-01T09:15:00Z".
 */
@FormaterID(id = "DateUTC")
public class FormaterDateUTC {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public FormaterDateUTC() {
	}

	public XMLGregorianCalendar currentDate() throws DatatypeConfigurationException {
		return convertToCalendar(TimeManager.getInstance().getCurrentDate());
	}

	public XMLGregorianCalendar convertToCalendar(Date date) throws DatatypeConfigurationException {
		GregorianCalendar gc = new GregorianCalendar(UTC);
		gc.setTime(date);
		XMLGregorianCalendar xgc = DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
		// Leaving milliseconds undefined keeps fractional seconds out of toXMLFormat, so the
		// output ends in whole seconds and Z.
		xgc.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
		return xgc;
	}

	/**
	 * Lit une date xs:dateTime ; un texte qui n'en est pas une lève IllegalArgumentException.
	 */
	public Calendar convertToCalendar(String xmlDate) throws DatatypeConfigurationException {
		// Trimming accepts XML text content with surrounding whitespace; a null argument throws
		// NullPointerException.
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(xmlDate.trim()).toGregorianCalendar();
	}

	public XMLGregorianCalendar convertToXMLGregorianCalendar(Calendar c) throws DatatypeConfigurationException {
		// Unlike convertToCalendar(Date), this keeps the calendar's own time zone and its
		// milliseconds.
		GregorianCalendar gc = new GregorianCalendar(c.getTimeZone());
		gc.setTimeInMillis(c.getTimeInMillis());
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
	}

	public String conversionToString(XMLGregorianCalendar cal) {
		// A null calendar yields an empty string rather than an exception.
		return cal == null ? "" : cal.toXMLFormat();
	}

	/**
	 * @return la date xs:dateTime en heure locale, au format TimeManager.FORMAT_DATE_HMS (aaaaMMjjHHmmss)
	 */
	public String conversionFromString(String xmlDate) {
		try {
			return TimeManager.FORMAT_DATE_HMS.getTimeStamp(convertToCalendar(xmlDate).getTime());
		} catch (DatatypeConfigurationException e) {
			// Rethrown unchecked so that MapFormaterID, which wraps this method as a
			// UnaryOperator, sees only IllegalArgumentException as a parse failure.
			throw new IllegalStateException(e);
		}
	}
}
