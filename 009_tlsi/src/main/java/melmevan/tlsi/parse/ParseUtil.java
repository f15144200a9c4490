/*
 * Builds DOM documents from bytes, path strings, files or URIs, creates empty documents and
 * text-bearing elements, and loads CSV files into bound objects. parse is the lenient entry point:
 * it strips a byte-order mark, prepends an XML declaration when one is missing, parses with
 * external entities switched off, and returns null on failure. The buildDocument overloads instead
 * wrap SAX and configuration errors in IOException. createDocumentFactory supplies the
 * namespace-aware factory that parse uses when none is given.
 */
package melmevan.tlsi.parse;

import melmevan.core.Console;
import melmevan.exception.BindingException;
import melmevan.exception.ConceptionException;
import melmevan.exception.ReadException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParseUtil {
	public static Document parse(DocumentBuilderFactory dbf, ByteArray bt)
			throws IOException {
		Document docAssertionPS = null;

		// A null factory is replaced by a namespace-aware one. A factory passed in is changed in
		// place by the next two calls, so those settings stay for its later users.
		dbf = (dbf == null ? createDocumentFactory(true, true) : dbf);

		dbf.setExpandEntityReferences(false);
		disableExternalEntities(dbf);
		String assertionPSserialisee = "";
		// The bytes are always decoded as UTF-8 and then read through a StringReader, so the
		// encoding declared in the content does not drive decoding.
		String contenu = bt.convertToString("UTF-8");
		// Removing U+FEFF lets the startsWith check below see "<?xml" and keeps the mark out of
		// the parsed text.
		if (contenu.startsWith("\uFEFF")) {
			contenu = contenu.substring(1);
		}
		// Content such as "<a/>" becomes "<?xml version="1.0" encoding="UTF-8"?><a/>"; content
		// that already starts with "<?xml" is kept as it is.
		assertionPSserialisee = contenu.startsWith("<?xml")?"":"<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

		assertionPSserialisee += contenu;
				
		if (Console.DEBUG) {
			Console.printTlsi(assertionPSserialisee);
		}

		// Errors are printed and not thrown, so callers must check for a null result. A
		// ParserConfigurationException from newDocumentBuilder ends the same way.
		try {
			docAssertionPS = dbf
					.newDocumentBuilder()
					.parse(new InputSource(new StringReader(
							assertionPSserialisee)));
			// normalize merges adjacent text nodes and drops empty ones, so later child lookups
			// see one text node per run.
			docAssertionPS.normalize();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return docAssertionPS;

	}

	/**
	 * Keeps the parser from loading external entities and DTDs.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		try {
			// A parser that rejects a feature throws here, and the features after it are then not
			// set; the error is only printed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On static method to build a {@link Document} from a XML file.
	 * 
	 * @throws IOException
	 */
	public static Document buildDocument(String xmlFile) throws IOException {
		try {
			DocumentBuilder loader = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			// The String overload of parse treats its argument as a URI. The default factory is
			// not namespace aware.
			return loader.parse(xmlFile);
		} catch (SAXException e) {

			// Parse and configuration failures surface as IOException with the original as cause,
			// so callers handle a single exception type.
			throw new IOException("SaxException:" + e.getMessage(), e);
		} catch (ParserConfigurationException e) {

			throw new IOException("ParserConfigurationException:"
					+ e.getMessage(), e);
		}
	}

	public static Document buildDocument(ByteArray bt) throws IOException {
		try {
			// Parsing raw bytes lets the parser detect the encoding from the content, unlike
			// parse, which forces UTF-8.
			ByteArrayInputStream input = new ByteArrayInputStream(
					bt.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The features are set before the builder is created, because a builder takes its
			// settings from the factory at creation.
			disableExternalEntities(factory);
			DocumentBuilder loader = factory.newDocumentBuilder();
			return loader.parse(input);
		} catch (SAXException e) {

			throw new IOException("SaxException:" + e.getMessage(), e);
		} catch (ParserConfigurationException e) {

			throw new IOException("ParserConfigurationException:"
					+ e.getMessage(), e);
		}
	}

	public static DocumentBuilderFactory createDocumentFactory(
			boolean useNamespace, boolean ignoreWhiteSpace) throws IOException {

		DocumentBuilderFactory xsf = DocumentBuilderFactory.newInstance();
		xsf.setNamespaceAware(useNamespace);
		// Element-content whitespace is only dropped when the parser validates against a content
		// model; otherwise whitespace text nodes remain.
		xsf.setIgnoringElementContentWhitespace(ignoreWhiteSpace);
		return xsf;
	}

	@Deprecated
	public static Document buildDocument(DocumentBuilderFactory xsf, String uri)
			throws IOException {
		try {
			// The caller's factory settings apply unchanged, and no entity features are set here.
			DocumentBuilder loader = xsf.newDocumentBuilder();
			return loader.parse(uri);
		} catch (SAXException e) {

			throw new IOException("SaxException:" + e.getMessage(), e);
		} catch (ParserConfigurationException e) {

			throw new IOException("ParserConfigurationException:"
					+ e.getMessage(), e);
		}
	}

	public static Document buildDocument(DocumentBuilderFactory xsf, File xmlFile)
			throws IOException {
		try {
			DocumentBuilder loader = xsf.newDocumentBuilder();
			return loader.parse(xmlFile);
		} catch (SAXException e) {

			throw new IOException("SaxException:" + e.getMessage(), e);
		} catch (ParserConfigurationException e) {

			throw new IOException("ParserConfigurationException:"
					+ e.getMessage(), e);
		}
	}

	/**
	 * Create a new {@link Document};
	 * 
	 * @return the new {@link Document}
	 */
	public static Document createDocument(boolean useNamespace) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(useNamespace);
		// Stays null when the builder cannot be created; the error is only printed.
		Document document = null;
		try {
			DocumentBuilder loader = factory.newDocumentBuilder();

			document = loader.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * Create a new node element to a {@link Document};
	 * 
	 * @param document
	 *            where the node element is created.
	 * @return the new {@link Element}
	 */
	public static Element createNodeElement(Document document, String name,
			String value) {
		Element nextElement = document.createElement(name);
		// The value becomes a single text child, so ("code", "42") gives <code>42</code>.
		nextElement.appendChild(document.createTextNode(value));
		return nextElement;
	}
	public static Element createNodeElementNS(String namespaceURi,Document document, String name,
			String value) {
		// The name may carry a prefix, such as "ds:Signature", which createElementNS splits into a
		// prefix and a local name.
		Element nextElement = document.createElementNS(namespaceURi,    name);
		nextElement.appendChild(document.createTextNode(value));
		return nextElement;
	}

	public static <U> List<U> initCSV(String path, final Class<? extends U> clazz) {
		final FileAccesseur accesseur = new FileAccesseur(path);
		final CSVFile<U> csv = FileManager.getInstance().createCSVFile(
				accesseur, clazz);
		// Stays null, and is not made an empty list, when createCSVFile returns null or reading,
		// conception or binding fails; those errors are only printed.
		List<U> lst = null;
		if (csv != null) {

			try {
				csv.readFile();
				// setEntete is called after readFile and before getData.
				csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
				lst = csv.getData();
			} catch (ReadException e) {
				e.printStackTrace();
			} catch (ConceptionException e) {
				e.printStackTrace();
			} catch (BindingException e) {
				e.printStackTrace();
			}

		}
		return lst;
	}
}
