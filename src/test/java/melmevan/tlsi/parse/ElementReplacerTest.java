/*
 * Checks ElementReplacer.replaceCanonize on a SignedInfo string. Attribute replacers set the
 * attribute on every element with that local name, and text replacers set element text, both with
 * XML escaping. The prefixes, namespace declaration and attribute order of the input text are kept
 * as they are.
 */
package melmevan.tlsi.parse;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ElementReplacerTest {

	@Test
	public void replacesInCanonicalFormWithoutRewritingIt() {
		String xml = "<ds:SignedInfo xmlns:ds=\"urn:ds\"><ds:SignatureMethod Algorithm=\"a\"></ds:SignatureMethod>"
				+ "<ds:Reference URI=\"#x\"><ds:DigestMethod Id=\"m\" Algorithm=\"b\"></ds:DigestMethod><ds:DigestValue>-</ds:DigestValue></ds:Reference>"
				+ "<ds:Reference URI=\"#y\"><ds:DigestMethod Algorithm=\"b\"></ds:DigestMethod><ds:DigestValue>-</ds:DigestValue></ds:Reference></ds:SignedInfo>";
		// The true flag makes an attribute replacer; "s&\"1" must come out escaped as
		// s&amp;&quot;1, and both DigestMethod elements get Algorithm "d", the Id attribute
		// staying first.
		List<ElementReplacer> attrs = Arrays.asList(new ElementReplacer("SignatureMethod", "Algorithm", "s&\"1", true),
				new ElementReplacer("DigestMethod", "Algorithm", "d", true));
		// The false flag with no attribute name makes a text replacer; only the first DigestValue
		// is expected to change, with < and > escaped, while the second keeps "-".
		List<ElementReplacer> nodes = Arrays.asList(new ElementReplacer("DigestValue", "v<>", false));
		assertEquals("<ds:SignedInfo xmlns:ds=\"urn:ds\"><ds:SignatureMethod Algorithm=\"s&amp;&quot;1\"></ds:SignatureMethod>"
				+ "<ds:Reference URI=\"#x\"><ds:DigestMethod Id=\"m\" Algorithm=\"d\"></ds:DigestMethod><ds:DigestValue>v&lt;&gt;</ds:DigestValue></ds:Reference>"
				+ "<ds:Reference URI=\"#y\"><ds:DigestMethod Algorithm=\"d\"></ds:DigestMethod><ds:DigestValue>-</ds:DigestValue></ds:Reference></ds:SignedInfo>",
				ElementReplacer.replaceCanonize(xml, attrs, nodes));
	}
}
