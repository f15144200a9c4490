/*
 * Describes fixed-length runs of characters, each a regex character class plus a count, and joins
 * them into regular expressions that check and split coded strings such as the predefined digit
 * groups. valid builds the regex from a sequence of elements and tests a string against it.
 * getFormater creates one PatternFormater per element, and each one reads or replaces its own
 * slice of the joined value. The nested validation listeners check the current text of an IValue
 * against the name, first-name, telephone and e-mail patterns, and each needs setValue before
 * validation is called.
 */
package melmevan.listener.element;

import melmevan.core.Console;
import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.util.StringUtils;
import melmevan.util.formater.Formater;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternElement {

	public enum TypePattern {

		/**
		 * Each constant holds one character class; an element repeats it psize times by appending
		 * {psize}.
		 */
		Chiffre("\\d"), ChiffreOuLettre("\\w"), Letter("[a-zA-Z]"), Letter_("[\\_a-zA-Z]");

		String pattern;

		TypePattern(String pattern) {
			this.pattern = pattern;
		}

		public final String getPattern() {
			return pattern;
		}
	}

	public final static PatternElement NIR = new PatternElement(TypePattern.ChiffreOuLettre, 13);
	/**
	 * Built with the digits-only constructor, so the two-character key accepts only \d.
	 */
	public final static PatternElement NIR_key = new PatternElement(2);

	public final static PatternElement CHIFFRE8 = new PatternElement(8);
	public final static PatternElement CHIFFRE9 = new PatternElement(9);
	public final static PatternElement CHIFFRE10 = new PatternElement(10);
	public final static PatternElement CHIFFRELETTRE10 = new PatternElement(TypePattern.ChiffreOuLettre, 10);
	public final static PatternElement CHIFFRELETTRE1 = new PatternElement(TypePattern.ChiffreOuLettre, 1);
	public final static PatternElement CHIFFRELETTRE2 = new PatternElement(TypePattern.ChiffreOuLettre, 2);
	public final static PatternElement CHIFFRE15 = new PatternElement(15);
	public final static PatternElement CHIFFRE1 = new PatternElement(1);
	public final static PatternElement CHIFFRE1_0a3 = new PatternElement("[0123]", 1);
	public final static PatternElement CHIFFRE1_0a6 = new PatternElement("[0123456]", 1);
	public final static PatternElement CHIFFRE1_1a9 = new PatternElement("[1-9]", 1);
	public final static PatternElement CHIFFRE1_01 = new PatternElement("[0-1]", 1);

	public final static PatternElement CHIFFRE2 = new PatternElement(2);
	public final static PatternElement CHIFFRE3 = new PatternElement(3);
	public final static PatternElement CHIFFRE4 = new PatternElement(4);

	/**
	 * For example, PATTERN_NIR builds the regex \w{13}\d{2}.
	 */
	public final static PatternElement[] PATTERN_NIR = { NIR, NIR_key };
	public final static PatternElement[] PATTERN_8_1 = { CHIFFRE8, CHIFFRE1 };
	public final static PatternElement[] PATTERN_10_1 = { CHIFFRE10, CHIFFRE1 };
	public final static PatternElement[] PATTERN_ORGANISME = { CHIFFRE2, CHIFFRE3, CHIFFRE4 };
	/**
	 * Builds \d{2}\d{2}\d{4}, so an eight-digit string passes once its spaces are removed.
	 */
	public final static PatternElement[] PATTERN_DATE = { CHIFFRE2, CHIFFRE2, CHIFFRE4 };
	/**
	 * Two such groups one after another, sixteen digits in all.
	 */
	public final static PatternElement[] PATTERN_PERIODE = { CHIFFRE2, CHIFFRE2, CHIFFRE4, CHIFFRE2, CHIFFRE2,
			CHIFFRE4 };

	public final static PatternElement PATTERN_LETTER = new PatternElement(TypePattern.Letter, 1);
	public final static PatternElement PATTERN_LETTER_ = new PatternElement(TypePattern.Letter_, 1);

	public static final String PATTERN_EMAIL = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";

	public static final String PATTERN_TEL_10 = "[0-9]{10}";
	public static final String PATTERN_TEL_10_14 = "[0-9]{10,14}";
	public static final String PATTERN_TEL_10_SPLIT = "[0-9]{2} [0-9]{2} [0-9]{2} [0-9]{2} [0-9]{2}";
	public static final String PATTERN_TEL_10_14_SPLIT = "[0-9]{2,6} [0-9]{1} [0-9]{2} [0-9]{2} [0-9]{2}";

	public static final String PATTERN_TEL = "^(?:(?:\\+|00)33|0)\\s*[1-9](?:[\\s.-]*\\d{2}){4}$";

	public static final String PATTERN_PRENOM_NAISS = "[']{0,1}[A-Z]((-|'|-'|'-)?[A-Z]+)*";

	public static final String PATTERN_NOM_NAISS = "^[']{0,1}[A-Z]([ ']{0,1}([-]{1,2}[ ']{0,1})?[A-Z]+)*([ ']{0,1}[-]{1,2})?[']{0,1}?$";

	/**
	 * Wraps the four telephone forms in one group of alternatives, so a run of ten digits, a run
	 * of 10 to 14 digits, or either spaced form matches.
	 */
	public static final String getPatternTel10_14() {
		StringBuilder sb = new StringBuilder();
		sb.append("(").append(PATTERN_TEL_10).append("|").append(PATTERN_TEL_10_14).append("|")
				.append(PATTERN_TEL_10_SPLIT).append("|").append(PATTERN_TEL_10_14_SPLIT).append(")");
		return sb.toString();
	}

	/**
	 * Accepts one or more capitalised first names, each separated by at most one space and
	 * optionally starting with an apostrophe.
	 */
	public static final String getPatternListePrenomNaiss() {
		StringBuilder sb = new StringBuilder();
		sb.append("^[']{0,1}[A-Z]((-|'|-'|'-)?[A-Z]+)*([ ]{0,1}[']{0,1}[A-Z]((-|'|-'|'-)?[A-Z]+)*)*");

		return sb.toString();
	}

	public static final String getPatternNomNaiss() {
		return PATTERN_NOM_NAISS;
	}

	public static class PatternNomNaiss implements IValidationListener {

		Pattern p1 = Pattern.compile(PatternElement.getPatternNomNaiss());

		@Override
		public String getDescription() {
			return "Nom incorrect";
		}

		@Override
		public void setDocument(IDocument doc) {
		}

		@Override
		public Etat validation() {
			String nom = iv.getCurrentValue();

			// Empty text counts as valid, so the field may be left blank; non-empty text must
			// match the whole pattern.
			boolean match = nom.isEmpty() || p1.matcher(nom).matches();
			return match ? Etat.VALID : Etat.FAUX;
		}

		private IValue iv;

		@Override
		public void setValue(IValue v) {
			iv = v;
		}
	}

	public static class PatternListePrenomNaiss implements IValidationListener {

		Pattern p1 = Pattern.compile(PatternElement.getPatternListePrenomNaiss());

		@Override
		public String getDescription() {
			return "Prénom(s) incorrect(s)";
		}

		@Override
		public void setDocument(IDocument doc) {
		}

		@Override
		public Etat validation() {
			String nom = iv.getCurrentValue();

			boolean match = nom.isEmpty() || p1.matcher(nom).matches();

			return match ? Etat.VALID : Etat.FAUX;
		}

		private IValue iv;

		@Override
		public void setValue(IValue v) {
			iv = v;
		}
	}

	public static class PatternTel implements IValidationListener {

		@Override
		public String getDescription() {
			return "Tél. incorrect";
		}

		@Override
		public void setDocument(IDocument doc) {
		}

		@Override
		public Etat validation() {
			String tel = iv.getCurrentValue();
			// Unlike the name checks, empty text fails here, because String.matches requires the
			// whole string to match and the pattern needs digits.
			boolean match = tel.matches(PATTERN_TEL);
			return match ? Etat.VALID : Etat.FAUX;
		}

		private IValue iv;

		@Override
		public void setValue(IValue v) {
			iv = v;
		}
	}

	public static class PatternEmail implements IValidationListener {

		@Override
		public String getDescription() {
			return "email incorrect";
		}

		@Override
		public void setDocument(IDocument doc) {
		}

		@Override
		public Etat validation() {
			String email = iv.getCurrentValue();
			// Empty text fails as well, since the pattern needs at least one character on each
			// side of the @.
			boolean match = email.matches(PATTERN_EMAIL);
			return match ? Etat.VALID : Etat.FAUX;
		}

		private IValue iv;

		@Override
		public void setValue(IValue v) {
			iv = v;
		}
	}

	private final String format;
	private final int psize;

	/**
	 * Digits-only element: new PatternElement(8) stands for \d{8}.
	 */
	public PatternElement(int size) {
		format = TypePattern.Chiffre.getPattern();
		psize = size;
	}

	public PatternElement(TypePattern tp, int size) {
		format = tp.getPattern();
		psize = size;
	}

	public PatternElement(String format, int size) {
		this.format = format;
		this.psize = size;
	}

	public final String getFormat() {
		return format;
	}

	public final int getSize() {
		return psize;
	}

	public static boolean valid(String str, boolean b, PatternElement... motif) {
		// Spaces are removed before matching, so "12 34" is tested as "1234"; with b true, an
		// empty or all-space string is accepted without any regex.
		String s = str.replaceAll(" ", "");

		if (b && s.length() == 0) {
			return true;
		}

		StringBuilder reg = new StringBuilder();
		for (int j = 0; j < motif.length; j++) {
			reg.append(motif[j].getFormat());
			reg.append("{");
			reg.append(motif[j].getSize());
			reg.append("}");
		}
		Pattern pattern = Pattern.compile(reg.toString());
		Matcher matcher = pattern.matcher(s);

		// lookingAt anchors only at the start, so extra trailing characters still pass. For
		// example, with PATTERN_8_1 (\d{8}\d{1}), "1234567890" is accepted because its first nine
		// digits match.
		if (matcher.lookingAt()) {
			return true;
		}

		return false;
	}

	public static final class PatternFormater extends Formater {

		private final IValue v;
		private final int size;
		private int len;
		private int l0;

		/**
		 * l0 is the start offset of element indice in the joined string, counting one separator
		 * after each earlier element; len is the total length with one separator between elements.
		 * For PATTERN_DATE, index 2 gives l0 = 2 + 2 + 2 = 6, size 4, and len = 2 + 8 = 10.
		 */
		public PatternFormater(int indice, IValue v, PatternElement[] pe) {
			this.v = v;
			size = pe[indice].psize;
			l0 = indice;
			for (int i = 0; i < indice; i++) {
				l0 += pe[i].psize;
			}
			len = pe.length - 1;
			for (PatternElement p : pe) {
				len += p.psize;
			}
		}

		@Override
		public String conversionToString(Object o) {

			String s = StringUtils.cast(o);
			String tmp = StringUtils.cast(v.getCurrentValue());

			// An empty current value is handed to StringUtils.minLength with len, so the length
			// check below can accept it.
			if (tmp.length() == 0) {
				tmp = StringUtils.minLength(tmp, len);
			}
			// The slice is replaced only when the new part has exactly size characters and the
			// whole value has len characters; otherwise the current value is returned unchanged,
			// so a three-character part for a four-character slot is ignored.
			if (s.length() == size && tmp.length() == len) {

				StringBuilder sb = new StringBuilder(tmp);
				tmp = sb.replace(l0, l0 + size, s).toString();
			}

			return tmp;
		}

		@Override
		public Object conversionFromString(String o) {
			if (StringUtils.isEmpty(o)) {
				return "";
			}
			try {
				// Reads this element's slice; a value shorter than l0 + size makes substring throw
				// and yields "", as does a slice that is all blank.
				String s = o.substring(l0, l0 + size);
				if (s.trim().length() != 0) {
					return s;
				}
			} catch (Exception e) {
				return "";
			}
			return "";
		}
	}

	/**
	 * Keys are one-based positions written as strings: for PATTERN_DATE the map holds "1", "2" and
	 * "3", each a formatter for that element's slice of v.
	 */
	public static Map<String, Formater> getFormater(IValue v, PatternElement... pe) {

		if (pe.length == 0) {
			return Collections.emptyMap();
		}

		int index = 0;
		Map<String, Formater> map = new HashMap<>();

		for (PatternElement p : pe) {

			// size is used only for the debug output.
			int size = p.psize;
			String s = Integer.toString(index + 1);

			map.put(s, new PatternFormater(index, v, pe));

			if (Console.DEBUG) {
				Console.printUI(index + "=>" + size);
			}
			index++;
		}

		return map;
	}
}
