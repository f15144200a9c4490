/*
 * Fills a file-name template by replacing date tokens (YYYY, AAAA, YY, AA, MM, DD, JJ) with parts
 * of a parsed date, and named %{name} placeholders with values from a map. The constructor
 * compiles the token regex and scans the template so that each %{...} placeholder found is
 * registered with an empty value. setReplace supplies the values and setDate sets the calendar,
 * both before replace() is called. replace() rebuilds the string one token at a time and then
 * strips single and double quotes.
 */
package melmevan.util.file;

import melmevan.core.Console;
import melmevan.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceFilePattern {
	
	public enum DateFormatConstant {
		/**
		 * Each constant pairs a SimpleDateFormat pattern with a regex string; extract uses neither
		 * of them.
		 */
		YYYY("yyyy",   "\\\\d{4}"),
		AAAA("yyyy",   "\\\\d{4}"),
		AA("yy",       "\\\\d{2}"),
		YY("yy",       "\\\\d{2}"),
		MM("MM",       "\\\\d{2}"),
		DD("dd",       "\\\\d{2}"),
		JJ("dd",       "\\\\d{2}"),
		hh("hh",       "\\\\d{2}"),
		mm("mm",       "\\\\d{2}"),
		ss("ss",       "\\\\d{2}");
		
		
		String sdf;
		String pat;
		int c;
		
		private DateFormatConstant(String sdf, String pat){
			this.sdf=sdf;
			this.pat=pat;
		}
		
		public String getSDF(){ return sdf; }
		public String getPattern(){ return pat; }
		
		/**
		 * Only the year, month and day constants produce text; hh, mm and ss fall to default and
		 * return an empty string. For YY or AA, a year of 123 gives "23" and a year of 7 gives
		 * "07".
		 */
		public String extract(Calendar calendar){
			switch (this) {
			case YYYY:
			case AAAA:
				return String.valueOf(calendar.get(Calendar.YEAR));
			case AA:
			case YY:
				String s=String.valueOf(calendar.get(Calendar.YEAR));
				return s.length()>2?s.substring(s.length()-2):StringUtils.lpad(s, 2, "0");
				
			case MM:
				// Calendar.MONTH is zero-based, so subtracting JANUARY and adding 1 gives 1 to 12;
				// March (2) becomes "03".
				return StringUtils.lpad(String.valueOf(calendar.get(Calendar.MONTH) - Calendar.JANUARY + 1), 2, "0");
				
			case DD:
			case JJ:
				return StringUtils.lpad(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 2, "0");
							
			default:
				break;
			}
			return "";
		}
	}
	
	String replace="";
	/**
	 * YYYY and AAAA come before YY and AA so the four-letter token wins at the same position; hh,
	 * mm and ss are not listed, so they are never replaced.
	 */
	String patternReplace="(YYYY|YY|AAAA|AA|MM|DD|JJ|%\\{[a-zA-Z0-9\\:]+\\})";
	
	Pattern p;
	Calendar calendar;
	
	public ReplaceFilePattern(String replace) {
		this.replace=replace;
		p=Pattern.compile(patternReplace);
		initMap();
	}

	// Permet de remplacer les elements entre {} comme le premier element
	Map<String, String> mapreplace=new HashMap<String, String>();
	/**
	 * Keys are stored wrapped in %{ } so they equal the matched group text; this returns the
	 * previous value or null.
	 */
	public String setReplace(String nom, String value) {
		return mapreplace.put("%{"+nom+"}", value);
	}
	
	public void getReplaceItems(List<String> lst){
		for(String item: mapreplace.keySet()){
			// Removes every %, { and } character, leaving only the bare names.
			lst.add(item.replaceAll("[%\\{\\}]", ""));
		}
	}
	
	/**
	 * The input must be exactly yyyyMMddHHmmss; on a parse error the stack trace is printed and
	 * the calendar keeps the current time.
	 */
	public void setDate(String dateCreation){
		calendar=new GregorianCalendar();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			calendar.setTime(sdf.parse(dateCreation));
		} catch (ParseException e) { e.printStackTrace(); }
	}
	
	// Met  la chaine %{regroupement} dans la map
	public void initMap(){
		// put overwrites existing entries, so calling this after setReplace resets those values to
		// "".
		Matcher m = p.matcher(replace);
		while (m.find()) {
			// Agit uniquement sur la premier groupe
			for(int g=1; g<m.groupCount()+1; g++){
				String gr=m.group(g);
				if(gr!=null && gr.startsWith("%{")){
					if(Console.DEBUG) Console.printScor(gr);
					mapreplace.put(gr, "");
				} 
			}
		}
	}
	
	// Central loop
	public String replace() {
		Matcher m = p.matcher(replace);
		StringBuffer sbOut = new StringBuffer();
		while (m.find()) {

			// Agit uniquement sur la premier groupe
			for(int g=1; g<m.groupCount()+1; g++){
				String gr=m.group(g);
				if(gr!=null){
					if(gr.startsWith("%{")){
						if(Console.DEBUG) Console.printScor(gr);
						String value=mapreplace.get(gr);
						// The value is quoted so Matcher takes $ and \ literally.
						m.appendReplacement(sbOut, Matcher.quoteReplacement(value==null?gr:value));
					} else {
						if(Console.DEBUG) Console.printScor(gr);
						// The regex only yields constant names here; setDate must be called first,
						// or extract gets a null calendar.
						DateFormatConstant format=DateFormatConstant.valueOf(DateFormatConstant.class, gr);
						String str=format.extract(calendar);
						m.appendReplacement(sbOut, str);
					}					
				}
			}
		}
		m.appendTail(sbOut);
		// Quotes are removed after substitution, so they are also stripped from inserted values.
		return sbOut.toString().replaceAll("'|\"", "");
	}
}
