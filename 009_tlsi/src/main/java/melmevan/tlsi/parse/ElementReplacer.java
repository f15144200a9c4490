package melmevan.tlsi.parse;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remplacement d'un attribut ou du texte d'un élément dans un XML canonique, sans le réécrire : les octets
 * signés restent ceux de la forme canonique.
 */
public class ElementReplacer {
	String element;
	String attribute;
	String value;
	boolean tous;

	/**
	 * @param tous vrai : chaque élément de ce nom, faux : le premier seulement
	 */
	public ElementReplacer(String element, String attribute, String value, boolean tous) {
		this.element = element;
		this.attribute = attribute;
		this.value = value;
		this.tous = tous;
	}

	public ElementReplacer(String element, String value, boolean tous) {
		this(element, null, value, tous);
	}

	/**
	 * Remplace dans xml (forme canonique) la valeur des attributs attrs et le texte des éléments nodes, échappés
	 * comme le veut la forme canonique. Les noms d'élément s'entendent avec ou sans préfixe.
	 */
	public static String replaceCanonize(String xml, List<ElementReplacer> attrs, List<ElementReplacer> nodes) {
		for (ElementReplacer r : attrs) {
			String v = r.value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
					.replace("\t", "&#x9;").replace("\n", "&#xA;").replace("\r", "&#xD;");
			xml = r.replace(xml, "(<(?:[\\w.-]+:)?" + Pattern.quote(r.element) + "(?:\\s[^>]*?)?\\s" + Pattern.quote(r.attribute) + "=\")[^\"]*(\")", v);
		}
		for (ElementReplacer r : nodes) {
			String v = r.value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#xD;");
			xml = r.replace(xml, "(<((?:[\\w.-]+:)?" + Pattern.quote(r.element) + ")(?:\\s[^>]*)?>)[^<]*(</\\2>)", v);
		}
		return xml;
	}

	private String replace(String xml, String regex, String v) {
		Matcher m = Pattern.compile(regex).matcher(xml);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + v + m.group(m.groupCount())));
			if (!tous) {
				break;
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
