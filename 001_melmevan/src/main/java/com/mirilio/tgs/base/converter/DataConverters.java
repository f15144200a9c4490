package com.mirilio.tgs.base.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions entre les valeurs texte des tables et les valeurs des widgets.
 */
public class DataConverters {

	public interface IDataConverter<T> {

		String convertToString(T value);

		T convertFromString(String s);
	}

	/**
	 * Dates des tables : "yyyyMMdd", suivie de "HHmmss" pour un horodatage.
	 */
	public static class DateConverter implements IDataConverter<Date> {

		public static final String FORMAT_DATE = "yyyyMMdd";
		public static final String FORMAT_TIMESTAMP = "yyyyMMddHHmmss";

		/**
		 * "20120108" donne "08/01/2012", "20120108153000" donne "08/01/2012 15:30:00" ; une autre
		 * valeur est rendue telle quelle.
		 */
		public Object convertToDisplayDate(String s) {
			Date d = parse(s);
			if (d == null)
				return s;
			return new SimpleDateFormat(s.length() == FORMAT_DATE.length() ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss").format(d);
		}

		@Override
		public String convertToString(Date value) {
			return value == null ? "" : new SimpleDateFormat(FORMAT_DATE).format(value);
		}

		/**
		 * Les 8 premiers caractères ; null pour une valeur vide ou qui n'est pas une date.
		 */
		@Override
		public Date convertFromString(String s) {
			if (s == null || s.length() < FORMAT_DATE.length())
				return null;
			return parse(s.substring(0, FORMAT_DATE.length()));
		}

		private static Date parse(String s) {
			if (s == null || (s.length() != FORMAT_DATE.length() && s.length() != FORMAT_TIMESTAMP.length()))
				return null;
			SimpleDateFormat sdf = new SimpleDateFormat(s.length() == FORMAT_DATE.length() ? FORMAT_DATE : FORMAT_TIMESTAMP);
			sdf.setLenient(false);
			try {
				return sdf.parse(s);
			} catch (ParseException e) {
				return null;
			}
		}
	}
}
