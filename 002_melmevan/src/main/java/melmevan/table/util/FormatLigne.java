/*
 * Builds a text template as an ordered list of FormatElement entries and renders it against an
 * IFormatable source. The add and addRef methods append elements and return this for chaining.
 * addSpace inserts a SPACE element before a new reference when the previous element is not text.
 * format walks the elements in order and hands each one to switchFonction, which converts the
 * element's value according to its FEnum mode: plain text, date reshaping or fixed-position code
 * extraction. Clones and copies get a new list that holds the same element objects.
 */
package melmevan.table.util;

import melmevan.util.GroupDataUtil;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

import java.util.ArrayList;

/**
 * Permet le formatage d'une ligne de table à l'aide d'une liste.
 * 
 */
public class FormatLigne implements Cloneable, IFormat {

	protected String name;

	/**
	 * Index -1 yields null rather than a template; any other index gives a one-reference template.
	 */
	public static FormatLigne createRef(int i) {
		if (i == -1)
			return null;
		return new FormatLigne().addRef(i);
	}

	/**
	 * A null name likewise yields null.
	 */
	public static FormatLigne createRef(String str) {
		if (str == null)
			return null;
		return new FormatLigne().addRef(str);
	}

	protected ArrayList<FormatElement> lst;

	public FormatLigne(FormatLigne copy) {
		this(copy, "");
	}

	/**
	 * Fills a new list with the same FormatElement objects as copy, so the two lists grow
	 * independently. A null name becomes empty.
	 */
	public FormatLigne(FormatLigne copy, String name) {
		lst = new ArrayList<FormatElement>();
		this.name = (name == null) ? "" : name;

		for (FormatElement fe : copy.lst) {
			lst.add(fe);
		}
	}

	public FormatLigne() {
		lst = new ArrayList<FormatElement>();
		name = "";
	}

	public FormatLigne(String name1) {
		lst = new ArrayList<FormatElement>();
		this.name = (name1 == null) ? "" : name1;
	}

	@Override
	public final String getName() {
		return name;
	}

	public FormatLigne addRef(int i) {
		addSpace();
		lst.add(new FormatElement(i, FEnum.ref));
		return this;
	}

	public FormatLigne add(String e) {
		lst.add(new FormatElement(e, FEnum.text));
		return this;
	}

	/**
	 * Insere un espace si le dernier element n'est pas un texte.
	 */
	private void addSpace() {
		// Example: after addRef("A"), calling addRef("B") stores A, SPACE, B. After add(" - "), no
		// SPACE is added because the last element is text. An empty list never gets a leading
		// SPACE.
		int n = lst.size();
		if (n > 0) {
			FormatElement s = lst.get(n - 1);
			if (s.mode != FEnum.text)
				lst.add(FormatElement.SPACE);
		}
	}

	public FormatLigne addRef(String e, FEnum format) {
		addSpace();
		FEnum ref = FEnum.text;
		lst.add(new FormatElement(e, format));
		return this;
	}

	public FormatLigne addRef(String e) {
		addSpace();
		lst.add(new FormatElement(e, FEnum.ref));
		return this;
	}

	public FormatLigne addRefOr(String e, String e2) {
		addSpace();
		lst.add(new FormatElement(e, e2, FEnum.ref));
		return this;
	}

	@Override
	public String format(IFormatable gd) {
		// A null source renders as an empty string.
		if (gd == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (FormatElement str : lst) {
			switchFonction(sb, gd, str);
		}
		return sb.toString();
	}

	@Override
	public String formatElement(int i, IFormatable gd) {
		if (gd == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// An index at or past the end yields an empty string.
		if (i < lst.size())
			switchFonction(sb, gd, lst.get(i));
		return sb.toString();
	}

	protected static void switchFonction(StringBuilder sb, IFormatable gd,
			FormatElement str) {
		// The value is read once, and every mode below works on that same string.
		String value = str.getValue(gd);

		switch (str.mode) {
		case text:
			sb.append(StringUtils.notNull(value));
			break;
		case ref:
			sb.append(StringUtils.notNull(value));
			break;
		case dateJJsMMsAAAA:
			sb.append(StringUtils.notNull(formatDate1(value)));
			break;
		case dateJJMMAAAA:
			sb.append(StringUtils
					.notNull(GroupDataUtil.formatDateYMD2DMY(value)));
			break;
		case dateAAAAMMJJ:
			// Any exception from subString is printed to standard error, and nothing is appended
			// for this element.
			try {
				sb.append(StringUtils.subString(value, 8));
			} catch (Exception e) {
				System.err.println(e);
			}
			break;
		case tp: {
			// "T" and "H" map to fixed labels; any other value is appended as is.
			String s = value;
			if ("T".equals(s))
				sb.append("Tiers Payant");
			else if ("H".equals(s))
				sb.append("Hors Tiers Payant");
			else
				sb.append(s);
		}
			break;
		case mut: {
			String s = value;
			if ("C".equals(s))
				sb.append("(AMC)");
			else if ("M".equals(s))
				sb.append("(Mutuelle)");
			else
				sb.append(s);
		}
			break;
		case nouveau: {
			// The label is appended only when the value contains "A"; otherwise this element adds
			// nothing.
			int index = StringUtils.indexOf(value, "A");
			if (index != -1)
				sb.append(" (Nouveau Code )");
			break;
		}
		case crl_regime: {
			// With no '.' in it, the value is cut at fixed positions: two characters from offset
			// 11, so it needs at least 13 characters. With a '.', nothing is appended.
			if (value.indexOf(".") == -1) {
				int index = 11;
				sb.append(value.substring(index, index + 2));
			}
			break;
		}
		case crl_caisse: {
			// Three characters from offset 13 are taken here, so the value needs at least 16
			// characters.
			if (value.indexOf(".") == -1) {
				int index = 13;
				sb.append(value.substring(index, index + 3));
			}
			break;
		}
		case crl_tp: {
			// Without a '.', characters 16 and 17 equal to "00" give "H", else "T". With a '.',
			// the single character at 45 decides in the same way.
			if (value.indexOf(".") == -1) {
				int index = 16;
				sb.append(("00").equals(value
						.substring(index, index + 2))
						? "H"
						: "T");
			} else {
				int index = 45;
				sb.append(("H").equals(value
						.substring(index, index + 1))
						? "H"
						: "T");
			}
		}
			break;
		case dateJJsMMsAAAAsHHsSS: {
			sb.append(StringUtils.notNull(formatDateHMS(value)));
		}
			break;
		}
	}

	/**
	 * AAAAMMJJ[HHMMSS] -> JJ/MM/AAAA HH:MM:SS
	 */
	private static String formatDateHMS(String s) {
		// Input under 8 characters returns an empty string. For 8 to 13 characters the date is
		// followed by " 00:00:00". From 14 characters on, characters 8 to 13 become hours, minutes
		// and seconds, and anything past them is ignored.
		if (StringUtils.isEmpty(s))
			return "";
		if (s.length() < 8)
			return "";
		StringBuilder sb = new StringBuilder();
		appendDate(s, sb);
		if (s.length() >= 14) {
			sb.append(" ");
			sb.append(s.substring(8, 10));
			sb.append(":");
			sb.append(s.substring(10, 12));
			sb.append(":");
			sb.append(s.substring(12, 14));
		}else{
			sb.append(" 00:00:00");
		}
		return sb.toString();
	}

	public IFormat addRef(IUid uid) {
		return addRef(uid.getUid());
	}

	/**
	 * AAAAMMJJ -> JJ/MM/AAAA
	 */
	protected static String formatDate1(String s) {
		if (StringUtils.isEmpty(s))
			return "";
		if (s.length() < 8)
			return "";
		StringBuilder sb = new StringBuilder();
		appendDate(s, sb);
		return sb.toString();
	}

	private static void appendDate(String s, StringBuilder sb) {
		// Takes characters 6-7, then 4-5, then 0-3, joined by '/'. Callers guarantee at least 8
		// characters.
		sb.append(s.substring(6, 8));
		sb.append("/");
		sb.append(s.substring(4, 6));
		sb.append("/");
		sb.append(s.substring(0, 4));
	}

	/*
	 * @see java.lang.Object#clone()
	 */
	@Override
	public FormatLigne clone() {
		// Keeps the name, whereas the one-argument copy constructor resets it to empty.
		return new FormatLigne(this, name);
	}
}
