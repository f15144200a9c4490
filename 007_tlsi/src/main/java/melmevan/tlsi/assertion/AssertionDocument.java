/*
 * Parses an XML assertion from bytes into a DOM document, then reads its Assertion element into an
 * ExtractAssertion. parse must run first, because isValid, getExtract, getExtractVitale, getNode
 * and save all read the document or the extract it sets. Each new parse replaces both. isValid
 * checks the extracted creation date against a lifetime that setDureeVie can change.
 */
package melmevan.tlsi.assertion;

import melmevan.tlsi.parse.NodeUtil;
import melmevan.tlsi.parse.ParseUtil;
import melmevan.tlsi.print.PrintUtil;
import melmevan.util.AssertionUtil;
import melmevan.util.ByteArray;
import melmevan.util.ListGroupData;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AssertionDocument
{
  /**
   * Set only by parse and null until then, so isValid needs a successful parse first.
   */
  ExtractAssertion extract;
  Document docAssertion;
  
  public AssertionDocument()
  {
  }
  
  public boolean isValid()
  {
    // Age of the assertion in milliseconds; it is negative when the creation date lies in the
    // future.
    long delai = new Date().getTime()-extract.getDateCreation().getTime();
    // Five minutes of tolerance on both sides. With the default 20-minute lifetime, an assertion
    // created 24 minutes ago is still valid (24 < 25), one created 26 minutes ago is not, and one
    // dated 4 minutes ahead is accepted.
    long marge = 1000*60*5;
    if ((delai>-marge) && (delai<dureedeVie+marge))
      return true;
    else
      return false;
  }
  
  /**
   * Lifetime in milliseconds, 20 minutes by default.
   */
  long dureedeVie = 20*60*1000;
  
  /**
   * Durée de vie en MS
   * @param millis
   */
  public void setDureeVie(long millis)
  {
    this.dureedeVie = millis;
  }
  
  @Deprecated
  public static void parseRetour(List<ByteArray> x,AssertionDocument docps,AssertionDocument docvita) throws IOException
  {
    // Each entry is a '|'-separated record. Type "1" goes into docps and type "2" into docvita;
    // any other type is ignored.
    for (ByteArray bt : x)
    {
      ByteArray [] lstbt = bt.split((byte)'|');
      String type = AssertionUtil.extractAssertionType(lstbt);
      if (type.equals("1"))
        docps.parse(AssertionUtil.extractAssertionData(lstbt));
      else
      if (type.equals("2"))
        docvita.parse(AssertionUtil.extractAssertionData(lstbt));
    }
    
  }
  public Document parse(ByteArray bt) throws IOException
  {
    String s;
    try
    {
      // Decoding as UTF-8 and dropping a leading byte-order mark lets the "<?xml" test below and
      // the parser see the markup first.
      s = new String(bt.getBytes(),"UTF-8").replaceFirst("^\uFEFF", "");
      bt = new ByteArray(s);
    }
    catch (UnsupportedEncodingException e1)
    {
      e1.printStackTrace();
    }
    
    DocumentBuilderFactory dbf = ParseUtil.createDocumentFactory(true, true);
    dbf.setExpandEntityReferences(false);
    // no external entities
    try
    {
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    // Adds a UTF-8 declaration only when the text does not already start with one.
    if (bt.startWith(new ByteArray("<?xml")))
      s="";
    else
      s="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    s+=bt.convertToString();
    
    System.out.println(s);
    try
    {
      // Parse errors are reported to the caller as an IOException.
      docAssertion = dbf.newDocumentBuilder().parse(new InputSource(new StringReader (s)));
      docAssertion.normalize();
    }
    catch (SAXException e)
    {
      throw new IOException(e);
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (ParserConfigurationException e)
    {
      throw new IOException(e);
    }

    // The Assertion element is searched in the whole tree below the root, so it may be nested.
    Node nodeAssert = NodeUtil.findChildNodeInTree(docAssertion.getDocumentElement(), "Assertion");
    extract = new ExtractAssertion("",true);
    extract.extractElements(docAssertion, nodeAssert);    
    return docAssertion;
    
  }
  
  public ExtractVitale getExtractVitale()
  {
    // Builds a new extract on each call from the last parsed document.
    Node nodeAssert = NodeUtil.findChildNodeInTree(docAssertion.getDocumentElement(), "Assertion");
    ExtractVitale extractVita = new ExtractVitale(null,new ListGroupData());
    extractVita.extractElements(docAssertion, nodeAssert, null);
    return extractVita;
    
  }
   

  public Node getNode()
  {
    // Returns the root element, skipping any comment or processing instruction before it.
    return docAssertion==null?null:docAssertion.getDocumentElement();
  }

  public void save(String file)
  {
    // Does nothing until a document has been parsed; write failures are printed, not thrown.
    if (docAssertion!=null)
      try
      {
        PrintUtil.printIdentite(getNode(), file,true);
      }
      catch (TransformerFactoryConfigurationError e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (TransformerException e)
      {
        e.printStackTrace();
      }
      
  }

  public ExtractAssertion getExtract()
  {
    return extract;
  }
  
}
