/*
 * Serializes DOM nodes to XML with JAXP Transformers and sends the text to the file named by
 * configFile when the file flag is set, or to standard output otherwise. printXML and
 * printIdentite stream straight to the destination. The first asks for two-space indentation and
 * the second keeps the transformer's default output. The _LF variants configure a transformer the
 * same way and hand it to printLF, which buffers the output in memory, strips "&#13;" references,
 * re-encodes the text and then writes it. transformerIdentite returns the serialized bytes instead
 * of printing them, and printTraceXML parses a file and passes its document to printXML.
 */
package melmevan.tlsi.print;

import melmevan.exception.ExceptionMelmevan;
import melmevan.tlsi.parse.ParseUtil;
import melmevan.util.ByteArray;
import melmevan.util.file.BAOutputStream;
import melmevan.util.file.FileTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Holds only static methods and no fields, and each call creates its own TransformerFactory, so
 * calls share no state.
 */
public class PrintUtil {


    /**
     * Writes an indented document through printLF, so "&#13;" references are removed from the
     * output.
     */
    public static void printXML_LF(Document doc,String configFile,boolean file) throws TransformerFactoryConfigurationError,
            TransformerException,
            FileNotFoundException {
        // The factory attribute and the indent-amount output property below both ask for two-space
        // indentation; which one takes effect depends on the TransformerFactory implementation in
        // use, and one that does not recognize indent-number throws IllegalArgumentException from
        // setAttribute.
        TransformerFactory tf = TransformerFactory.newInstance();
        tf.setAttribute("indent-number",new Integer(2));
        tf.setAttribute("indent-number",new Integer(2));
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT,"yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
        // The empty charset lets printLF choose the encoding: UTF-8 when writing a file, the
        // platform default for the console.
        printLF(doc, configFile, file,transformer,"");
    }
    public static void printIdentite_LF(Node node,String configFile,boolean file) throws TransformerFactoryConfigurationError,
            IOException,
            TransformerException {
        TransformerFactory tf = TransformerFactory.newInstance();
        // No output property is set, so the factory's default identity serialization is used, with
        // no indentation requested.
        Transformer transformer = tf.newTransformer();
        printLF(node, configFile, file,transformer,"");
    }
    
    /**
     * Writes the transformer output directly with no post-processing, so any character references
     * the serializer emits stay in the output.
     */
    public static void printXML(Document doc,String configFile,boolean file) throws TransformerFactoryConfigurationError,
            TransformerException,
            FileNotFoundException {
        OutputStream os = null;
        StreamResult sr = null;
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            tf.setAttribute("indent-number",new Integer(2));
            DOMSource ds = new DOMSource(doc);
            // When file is false the output goes to System.out, and the finally block closes only
            // a FileOutputStream so standard output stays open for later writes.
            os = file?new FileOutputStream(configFile):System.out;
            sr = new StreamResult(os);
            tf.setAttribute("indent-number",new Integer(2));
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT,"yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
            transformer.transform(ds,sr);
        } finally {
            // Close failures are swallowed, so an exception thrown by transform is the one that
            // reaches the caller.
            try {
                if (os != null) {
                    if (file) {
                        os.close();
                    }
                }
            } catch (Exception e) {
                // nop
            }
        }
    }
    /**
     * Identity copy of any node, not only a whole document, with the factory's default output
     * properties; destination and closing follow the same rules as printXML.
     */
    public static void printIdentite(Node node,String configFile,boolean file) throws TransformerFactoryConfigurationError,
            IOException,
            TransformerException {
        OutputStream os = null;
        StreamResult sr = null;
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            DOMSource ds = new DOMSource(node);
            os = file?new FileOutputStream(configFile):System.out;
            sr = new StreamResult(os);
            Transformer transformer = tf.newTransformer();
            transformer.transform(ds,sr);
        } finally {
            try {
                if (os != null) {
                    if (file) {
                        os.close();
                    }
                }
            } catch (Exception e) {
                // nop
            }
        }
    }
    /**
     * Returns the node serialized without an XML declaration. Transformer errors are printed and
     * not thrown, so after a failure the result holds whatever bytes were written before it,
     * possibly none.
     */
    public static ByteArray transformerIdentite(Node nodeAssertion) throws TransformerFactoryConfigurationError,
            IOException {
        BAOutputStream baos = new BAOutputStream();
        TransformerFactory tf = null;
        if (tf == null) {
            tf = TransformerFactory.newInstance();
        }
        try {
            Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
            try {
                trans.transform(
                        new DOMSource(nodeAssertion),new StreamResult(baos));
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }
        ByteArray btAssertion = baos.toByteArray();
        baos.close();
        return btAssertion;
    }

    /**
     * An empty path returns without output; parse, I/O and transformer failures are printed and
     * not rethrown, and the IOException catch also covers the FileNotFoundException from printXML.
     */
    @Deprecated
    public static void printTraceXML(String xmlFile,String outputFile,boolean printFile) {
        if (xmlFile.isEmpty()) {
            return;
        }
        try {
            DocumentBuilderFactory docFactory = ParseUtil.createDocumentFactory(true,true);
            Document doc = ParseUtil.buildDocument(docFactory,new File(xmlFile));
            printXML(doc, outputFile, printFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Buffers the whole serialization in memory so it can be edited before it is written. With the
     * callers here the charset argument is always empty, so a file is encoded in UTF-8 and console
     * text in the platform default charset.
     */
    private static void printLF(Node node,String configFile,boolean file,Transformer transformer,String charset) throws TransformerFactoryConfigurationError,
            TransformerException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StreamResult sr = null;
        ByteArray bt = new ByteArray();
        if (file) {
            // Example: file true and charset "" gives "UTF-8", which is then set as the
            // transformer's ENCODING so the decoding on the next lines uses the same charset.
            charset=charset.isEmpty()? "UTF-8": charset;
        }
        try {
            DOMSource ds = new DOMSource(node);
            sr = new StreamResult(os);
            // On the console path no ENCODING is set, so the bytes are later decoded with whatever
            // ENCODING property the transformer reports.
            if (!charset.isEmpty()) {
                transformer.setOutputProperty(OutputKeys.ENCODING, charset);
            }
            transformer.transform(ds,sr);
            // The text is decoded in the transformer's encoding and kept in the asked charset (the
            // platform default when none). For example, "a&#13;\nb" becomes "a\nb".
            String xml = os.toString(Charset.forName(transformer.getOutputProperty(OutputKeys.ENCODING)));
            bt.append(xml.replaceAll("&#13;","").getBytes(charset.isEmpty() ? Charset.defaultCharset() : Charset.forName(charset)));
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                // nop
            }
        } 
        // The destination is touched only after the buffer is complete, so a transform exception
        // leaves an existing file unchanged.
        if (file) {
            try {
                // A write failure is passed to the caller as a TransformerException.
                FileTool.write(configFile,bt);
            } catch (ExceptionMelmevan e) {
                throw new TransformerException(e);
            }
        } else {
            try {
                // Bytes encoded with the platform default are decoded with it here too, since
                // charset is empty on this branch for the callers shown.
                System.out.println(charset.isEmpty()? new String(bt.getBytes()):new String(bt.getBytes(),charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
