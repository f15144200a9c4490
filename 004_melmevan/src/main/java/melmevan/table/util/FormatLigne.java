/*
 * Builds an ordered list of FormatElement pieces, which are literal text or references read from
 * an IFormatable, and renders them into one string. Builder methods append an element and return
 * this for chaining, and reference additions insert a space element when the previous element is
 * not text. format renders every element, formatElement renders one, and switchFonction picks the
 * conversion from the element's FEnum mode, such as reordering AAAAMMJJ dates or turning
 * one-letter codes into labels. Copies share the element objects but get their own list.
 */
package melmevan.table.util;

import melmevan.util.GroupDataUtil;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

import java.util.ArrayList;

public class FormatLigne implements Cloneable, IFormat {
	protected String  name;
	/**
	 * The order of the list is the output order.
	 */
	protected ArrayList<FormatElement> lst=new ArrayList<FormatElement>();
	/**
	 * An index of -1 means no reference and gives null.
	 */
	public static FormatLigne createRef(int i) {
		if (i==-1) return null;
		return new FormatLigne().addRef(i);
	}
	public static FormatLigne createRef(String str) {
		if (str==null) return null;
		return new FormatLigne().addRef(str);
	}
	public FormatLigne(FormatLigne copy) {
		this(copy,"");
	}
	public FormatLigne(FormatLigne copy,String name) {
		this.name=name==null?"":name;
		// Copies element references into this new list, so later additions to the copy leave the
		// original unchanged.
		for (FormatElement fe : copy.lst) lst.add(fe);
	}
	public FormatLigne() {
		name="";
	}
	public FormatLigne(String name) {
		this.name=name==null?"":name;
	}
	public final String getName() {
		return name;
	}
	public FormatLigne addRef( int i) {
		addSpace();
		lst.add( new FormatElement(i,FEnum.ref));
		return this;
	}
	public FormatLigne add(String e) {
		lst.add( new FormatElement(e,FEnum.text)) ;
		return this;
	}
	/**
	 * After add("Nom: ") an addRef adds no space, while two addRef calls in a row get a SPACE
	 * element between them; on an empty list nothing is added.
	 */
	private void addSpace() {
		int n= lst.size();
		if (n >0) {
			FormatElement s = lst.get(n-1);
			if (s.mode!=FEnum.text) lst.add(FormatElement.SPACE);
		}

	}
	public FormatLigne addRef(String e,FEnum format) {
		addSpace();
		lst.add(new FormatElement(e,format)) ;
		return this;
	}
	public FormatLigne addRef(String e) {
		addSpace();
		lst.add(new FormatElement(e,FEnum.ref));
		return this;
	}
	public FormatLigne addRefOr(String e, String e2) {
		addSpace();
		lst.add(new FormatElement(e, e2, FEnum.ref));
		return this;
	}
	@Override
	public String format(IFormatable gd) {
		// A null source renders as an empty string, text elements included.
		if (gd==null) return "";
		StringBuilder sb =new StringBuilder();
		for (FormatElement element : lst) {
			switchFonction(sb, gd, element);
		}
		
		return sb.toString();
		
		
	}
	public String formatElement(int i,IFormatable gd) {
		if (gd==null) return "";
		StringBuilder sb =new StringBuilder();
		// An index past the end renders as an empty string.
		if (i<lst.size())
			switchFonction(sb, gd, lst.get(i));
		return sb.toString();
		
		
	}
	protected static void switchFonction(StringBuilder sb, IFormatable gd, FormatElement element) {
		String value=element.getValue(gd);
		switch (element.mode) {
		case text:
			sb.append(StringUtils.notNull(value));
			break;
		case ref:
			sb.append(StringUtils.notNull(value));
			break;
		case dateJJsMMsAAAA:	
			// The value must be in AAAAMMJJ order: "12345678" becomes "78/56/1234", and a value
			// shorter than 8 characters gives "".
			sb.append(StringUtils.notNull(formatDate1(value)));
			break;
		case dateJJMMAAAA:	
			sb.append(StringUtils.notNull(GroupDataUtil.formatDateYMD2DMY(value)));
			break;
		case dateAAAAMMJJ:
			// Any exception is printed to standard error and the element adds nothing.
			try {
				sb.append(StringUtils.subString(value, 8));
			} 
			catch (Exception e) {
				System.err.println(e) ;
			}
			break;
		case	 tp:
			String s=value;
			if("T".equals(s) ) sb.append("Tiers Payant");
			else if("H".equals(s)) sb.append("Hors Tiers Payant");
			else sb.append(s);
			break;
		case mut:
			String s1=value;
			if("C".equals(s1) ) sb.append("(AMC)");
			else if("M".equals(s1)) sb.append("(Mutuelle)");
			else sb.append(s1);
			break;		 
		case crl_regime:
			// With no '.', the value must be at least 13 characters and characters 11 to 12 are
			// appended; with a '.', nothing is appended.
			if(value.indexOf(".")== -1) {
				int index_r = 11;
				sb.append(value.substring(index_r,index_r+2));
			}
			break;
		case crl_caisse:
			// With no '.', characters 13 to 15 are appended, so at least 16 characters are needed.
			if(value.indexOf(".")== -1) {
				int index_c = 13;
				sb.append(value.substring(index_c,index_c+3));
			}
			break;
		case crl_tp:
			// With no '.', "00" at characters 16 to 17 gives "H" and anything else gives "T";
			// otherwise the character at index 45 decides.
			if(value.indexOf(".")== -1) {
				int  index_c = 16;
				sb.append("00".equals(value.substring(index_c,index_c+2))?"H":"T");
			} else {
				int  index_c = 45;
				sb.append("H".equals(value.substring(index_c,index_c+1))?"H":"T");
			}
			break;
		case nouveau:
			// Adds the label only when the value contains "A".
			int index = StringUtils.indexOf(value, "A");
			if(index!=-1){
				sb.append(" (Nouveau Code )");
			}
			break;
		case dateJJsMMsAAAAsHHsSS:
			sb.append(StringUtils.notNull(formatDateHMS(value)));
			break;
		}
	}
	/**
	 * "12345678" gives "78/56/1234 00:00:00"; with 14 or more characters the time comes from
	 * characters 8 to 13, so "12345678901234" gives "78/56/1234 90:12:34".
	 */
	private static String formatDateHMS(String s) {
		if(StringUtils.isEmpty(s)) return "";
		if (s.length()<8) return "";
		StringBuilder sb=new StringBuilder() ; 
		appendDate(s, sb);
		if(s.length()>=14 ) {
			sb.append(" ");
			sb.append(s.substring(8,10));
			sb.append(":");
			sb.append(s.substring(10,12));
			sb.append(":");
			sb.append(s.substring(12,14));
		} else {
			sb.append(" 00:00:00");
		}
		return sb.toString();
	}
	public IFormat addRef(IUid uid) {
		return addRef(uid.getUid());
	}
	protected static String formatDate1(String s) {
		if(StringUtils.isEmpty(s)) return "";
		if (s.length()<8) return "";
		StringBuilder sb=new StringBuilder() ; 
		appendDate(s, sb);
		return sb.toString();
	}
	/**
	 * Callers first check that at least 8 characters are present.
	 */
	private static void appendDate(String s, StringBuilder sb) {
		sb.append(s.substring(6,8));
		sb.append("/");
		sb.append(s.substring(4,6));
		sb.append("/");
		sb.append(s.substring(0,4));
	}
	@Override
	public FormatLigne clone() {
		return new FormatLigne(this,this.name);
	}
	}
