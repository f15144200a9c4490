/*
 * Lists the data types a field can have, each with a descriptive name. valid checks a value's
 * content against its type, and the overloads with min and max first check the length. Byte arrays
 * are decoded as ISO-8859-1 and then checked as strings. isDate marks the four date types.
 */
package melmevan.structure;

import melmevan.exception.ExceptionMelmevan;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;

import java.io.UnsupportedEncodingException;

public enum TypeData {
	A("alpha"), B("binary"), D("dateYYYYMMJJHHMM"), D0("dateYYYYMMJJ0000"), E(
			"etendue"), N("numerique"), G("Generique"), L("Logical"), DN("DateNaissanceYYYYMMJJ0000"), T(
					"taux"), DS("dateYYYYMMJJHHMMSS");

 private String name;

TypeData(final String name) {
   this.name = name;
 }
 /**
 * @return the name
 */
public String getName() {
	return name;
}
/**
 * @return true if this type holds a date
 */
public boolean isDate() {
	switch (this) {
		case A:break;
		case B:break;
		case D:return true;
		case D0:return true;
		case DN:return true;
		case DS:return true;
		case E:break;
		case G:break;
		case L:break;
		case N:break;
		case T:break;
	}
	return false;
}
/**
 * Bounds are inclusive; with min 2 and max 4, a length of 5 is rejected before the content is
 * checked.
 */
public boolean valid(final byte[]data, final int min,final int max) {
	if(data.length<min)
		return false;
	if(data.length>max)
		return false;
	return valid(data);
}
public boolean valid(final String s, final int min,final int max) {
	if(s.length()<min)
		return false;
	if(s.length()>max)
		return false;
	return valid(s);
}
/**
 * B and E accept anything. N and T accept only digits, including the empty string. DN checks only
 * the length, which must be 0, 8 or 12. L accepts an empty or boolean string as StringUtils judges
 * it.
 */
public boolean valid(final String data) {
	switch (this) {
	case A:	return validAlpha(data);
	case B:	return validBinary(data);
	case D:	return validDateYYYYMMJJHHMM(data);
	case D0:return validDateYYYYMMJJ0000(data);
	case E:	return validExtend(data);
	case G:	return validGenerique(data);
	case N:	return validNombre(data);
	case T:	return validNombre(data);
	case DS: return validDateYYYYMMJJHHMMSS(data);
	case DN:
				final int l=data.length();
			if (!(l == 0 || l == 8 || l == 12))
				return false;
			return true;
	case L:	
			if (!(StringUtils.isEmpty(data)||StringUtils.isBoolean(data)))
					return false;
			return true;
	}
	return true;
}
/**
 * ISO-8859-1 maps each byte to one char, so the string has the same length as the bytes.
 */
public boolean valid(final byte[] data) {

	try {
		return valid(new String(data,"ISO-8859-1"));
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		return true;
	}
}

private boolean validGenerique(final String data) {
	for (final char c : data.toCharArray())
		if (!((c >= '0' && c <= '9') || (c == '?')))
			return false;
	return true;
}
/**
 * Allows only digits, spaces and uppercase letters; "Ab" fails on the 'b'.
 */
private boolean validAlpha(final String data) {
	for (final char c : data.toCharArray())
		if (!((c >= '0' && c <= '9') || (c == ' ')||(c >= 'A' && c <= 'Z')))
			return false;
	return true;
}
private boolean validBinary(final String data) {
	return true;
}
/**
 * Requires exactly 12 characters that TimeManager.FORMAT_DATE_HM can parse without throwing.
 */
private boolean validDateYYYYMMJJHHMM(final String data) {
	if (data.length() == 12)
		try {
			TimeManager.FORMAT_DATE_HM.getDateFormTimeStamps(data);
			return true;
		} catch (ExceptionMelmevan e) {
			return false;
		}
	return false;

}
/**
 * Accepts YYYYMMJJ, or YYYYMMJJHHMM with a 0000 time.
 */
private boolean validDateYYYYMMJJ0000(final String data) {
	// An 8-character value is checked with "0000" appended. A 12-character value passes only if it
	// parses and its last four characters are "0000". Any other length fails.
	if (data.length() == 8)
		return this.validDateYYYYMMJJHHMM(data + "0000");
	else
		if (this.validDateYYYYMMJJHHMM(data)) {
			if (data.substring(8).compareTo("0000") == 0)
				return true;
			else
				return false;
		}
	return false;
}
/**
 * Requires exactly 14 characters that FORMAT_DATE_HMS can parse.
 */
private boolean validDateYYYYMMJJHHMMSS(final String data) {
	if (data.length() == 14)
		try {
			TimeManager.FORMAT_DATE_HMS.getDateFormTimeStamps(data);
			return true;
		} catch (ExceptionMelmevan e) {
			return false;
		}
	return false;
}
private boolean validNombre(final String data) {
	for (final char c : data.toCharArray()) {
	      if (!(c >= '0' && c <= '9'))
	        return false;
	    }
	return true;
}
private boolean validExtend(final String data) {
	return true;
}

}
