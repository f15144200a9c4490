/*
 * Static DOM helpers that work on local names. getName drops any namespace prefix, and the search
 * methods skip non-element nodes and compare names case-insensitively, except findChildNodeInTree,
 * which compares them exactly. getFullName builds an XPath-like path from a node's ancestors.
 * printDFSTree walks the tree to log each element in debug mode. removeNodeAndTrailingWhitespace
 * detaches a node together with the blank text that follows it.
 */
package melmevan.tlsi.parse;

import melmevan.core.Console;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeUtil implements ITlsiConstante {
	public static String getName(Node node) {
		String elementName = StringUtils.notNull(node.getNodeName());
		// Only the text after the last colon is kept: "ds:Signature" gives "Signature" and "a:b:c"
		// gives "c".
		int idx = elementName.lastIndexOf(":");
		if (idx >= 0) {
			return elementName.substring(idx + 1);
		} else {
			return elementName;
		}
	}

	public static String getName(Node node, Node rootElement) {
		String elementName = StringUtils.notNull(node.getNodeName());
		int idx = elementName.lastIndexOf(":");
		if (idx >= 0) {
			return elementName.substring(idx + 1);
		} else {
			return elementName;
		}
	}

	public static String getFullName(Node nodeWork, String sep,
			Node rootElement) {
		Node parent = nodeWork;
		StringBuilder builder = new StringBuilder(
				getName(nodeWork));

		// The root check runs before moving up, so rootElement's own name is included. For c in
		// <a><b><c/></b></a> with sep "/", the result is "//a/b/c" whether rootElement is null or
		// a.
		while ((parent != rootElement) && ((parent = parent.getParentNode()) != null)) {
			// The document node is the only ancestor whose parent is null; skipping it starts the
			// path at the document element.
			if (parent.getParentNode() == null)
				continue;
			builder.insert(0,NodeUtil.getName(parent) + sep);
		}
		builder.insert(0, "//");

		return builder.toString();
	}

	public static void printDFSTree(Node element) {

		// A null element is reported and then stops at the instanceof check below, because null is
		// not an Element.
		if (element == null) {
			System.err.println("null element");
		}
		// Text, comment and other non-element nodes end the recursion here.
		if (!(element instanceof Element)) {
			return;
		}

		if (Console.DEBUG)
			Console.printTlsi("Name :" + NodeUtil.getFullName(element, "/", null) + ","
				+ "Value :" + (element.getFirstChild() != null ? element.getFirstChild().getNodeValue() : null));
		NodeList nl = element.getChildNodes();

		for (int c = 0; c < nl.getLength(); c++) {
			printDFSTree(nl.item(c));
		}
	}

	public static Element findPreviousNode(Node parent, String name) {
		// Scans the siblings of the given node, nearest first, not its children. An empty name
		// matches any element.
		Node sibling = parent.getPreviousSibling();
		while (sibling != null) {
			if (sibling instanceof Element
					&& (name.isEmpty() || name.equalsIgnoreCase(getName(sibling)))) {
				return (Element) sibling;
			}
			sibling = sibling.getPreviousSibling();
		}
		return null;

	}

	public static Element findNextNode(Node parent, String name) {
		Node sibling = parent.getNextSibling();
		while (sibling != null) {
			if (sibling instanceof Element
					&& (name.isEmpty() || name.equalsIgnoreCase(getName(sibling)))) {
				return (Element) sibling;
			}
			sibling = sibling.getNextSibling();
		}
		return null;
	}

	public static Element findChildNode(Node parent, String name) {
		NodeList nl = parent.getChildNodes();
		// Checks only direct children and returns the first match in document order. Unlike the
		// sibling searches, an empty name matches only elements whose local name is empty.
		for (int c = 0; c < nl.getLength(); c++) {
			if (nl.item(c) instanceof Element) {
				if (name.equalsIgnoreCase(getName(nl.item(c)))) {
					return (Element) nl.item(c);
				}
			}
		}
		return null;
	}

	public static Node findChildNodeInTree(Node startElement, String name) {
		// Follows only the first element child at each level and returns the start node itself if
		// it matches. For <a><b/><c/></a>, searching "c" checks a, then b; b has no element child,
		// so the result is null.
		while (startElement != null && !name.equals(getName(startElement))) {
			NodeList nl = startElement.getChildNodes();
			// Cleared first so that a node without element children ends the loop with null.
			startElement = null;

			for (int c = 0; c < nl.getLength(); c++) {
				Node node = nl.item(c);
				if ((node instanceof Element)) {
					startElement = node;
					break;
				}
			}
		}

		return startElement;
	}

	public static List<Element> findChildNodeList(Node parent, String name) {
		NodeList nl = parent.getChildNodes();
		// Returns an empty list, not null, when nothing matches.
		List<Element> lst = new LinkedList<Element>();
		for (int c = 0; c < nl.getLength(); c++) {
			if (nl.item(c) instanceof Element) {
				if (name.equalsIgnoreCase(getName(nl.item(c)))) {
					lst.add((Element) nl.item(c));
				}
			}
		}
		return lst;
	}

	public static boolean hasChildNode(Node parent) {
		NodeList nl = parent.getChildNodes();
		for (int c = 0; c < nl.getLength(); c++) {
			if (nl.item(c) instanceof Element) {
				return true;
			}
		}
		return false;
	}

	public static Node findNodeAttribute(Node parent, String name) {
		// Node.getAttributes is null for nodes other than elements, so getLength would throw
		// NullPointerException on them.
		NamedNodeMap nl = parent.getAttributes();
		for (int c = 0; c < nl.getLength(); c++) {
			if (nl.item(c) instanceof Attr) {
				// Names are compared after the prefix is stripped, so the attribute "xmlns:ds"
				// matches the name "ds".
				if (name.equalsIgnoreCase(getName(nl.item(c)))) {
					return (Attr) nl.item(c);
				}
			}
		}
		return null;
	}

	public static void removeNodeAndTrailingWhitespace(Node node) {
		
		if (node == null) {
			return;
		}
		
		// Nodes are collected first and removed afterwards, because the sibling links must still
		// be intact while the scan runs.
		List<Node> exiles = new ArrayList<Node>();
		exiles.add(node);

		Node whitespace;
		whitespace = node.getNextSibling();
		// Only text nodes made entirely of whitespace qualify, including empty ones. The first
		// element, non-blank text or other node stops the scan, and whitespace before the node is
		// kept.
		while (whitespace != null && whitespace.getNodeType() == Node.TEXT_NODE
				&& whitespace.getTextContent().matches("\\s*")) {
			exiles.add(whitespace);
			whitespace = whitespace.getNextSibling();
		}

		for (Node exile : exiles) {
			// A node without a parent would throw NullPointerException here.
			exile.getParentNode().removeChild(exile);
		}
	}

}
