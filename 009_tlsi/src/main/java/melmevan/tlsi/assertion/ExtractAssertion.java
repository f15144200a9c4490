/*
 * Builds and reads the ID and IssueInstant of an assertion. In write mode the constructor takes
 * the next UUID from a "uuidgen" file in the given folder and stamps the current time, and
 * replaceElements then writes both into the assertion's attributes. In read-only mode those fields
 * stay null until extractElements parses IssueInstant and the Subject NameID from an existing
 * assertion, or setServerUID supplies the ID.
 */
package melmevan.tlsi.assertion;

import melmevan.tlsi.formater.FormaterDateUTC;
import melmevan.tlsi.formater.MapFormaterID;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.tlsi.time.UUIDManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ExtractAssertion {
  FormaterDateUTC formaterDate;
  XMLGregorianCalendar issueInstant;
  Date dateCreation;
  UUID assertUUID=null;
  String folderAssert;
  String subject_nameID="";
  public ExtractAssertion(String folder){
    init( folder,false) ;
  }
  public ExtractAssertion(String folder, boolean readonly){
    init( folder,readonly) ;
  }
  private void init(String folder, boolean readOnly){
    folderAssert=folder;
    formaterDate = new FormaterDateUTC();
    if( !readOnly){
      File fileUUID = new File(folderAssert, "uuidgen");
      // Takes one UUID from the UUIDManager, keyed by the path of the uuidgen file inside the
      // assertion folder.
      assertUUID = UUIDManager.getInstance().nextUUID(fileUUID.getPath(), 1);
      try {
        dateCreation = new Date();
        issueInstant = formaterDate.convertToCalendar(dateCreation);
      } catch (DatatypeConfigurationException e) {
        e.printStackTrace();
      }      
    }
  }
  public void setServerUID(String uuid){
    assertUUID=UUID.fromString(uuid);
  }
  /**
   * Prefixes the UUID with "_", giving "_" followed by the 36-character UUID text; assertUUID must
   * come from write-mode init or setServerUID.
   */
  public String formatUID(){
    //ID="longRandomIdAssertion"
    return new StringBuilder( "_").append(assertUUID.toString()).toString();
  }
  public void replaceElements(Document doc, Node nodeAssert, MapFormaterID map) {
    Node attrID = NodeUtil.findNodeAttribute(nodeAssert, "ID");
    attrID.setNodeValue( formatUID() );
    Node attrInstant = NodeUtil.findNodeAttribute(nodeAssert, "IssueInstant");
    attrInstant.setNodeValue(formaterDate.conversionToString(issueInstant));
  }
  public void extractElements(Document doc,Node nodeAssert){
    Node attrInstant = NodeUtil.findNodeAttribute(nodeAssert, "IssueInstant");
    try {
      Calendar c=formaterDate.convertToCalendar( attrInstant.getNodeValue());
      this.dateCreation=c.getTime();
      issueInstant=formaterDate.convertToXMLGregorianCalendar(c);
    } catch (DOMException e) {
      e.printStackTrace();
    } catch (DatatypeConfigurationException e) {
      e.printStackTrace();
    }
    Node subjectNode = NodeUtil.findChildNode(nodeAssert, "Subject");
    Node nameIDNode=NodeUtil.findChildNode(subjectNode, "NameID");
    // Reads only the first child of NameID, so the name must be a single text node.
    subject_nameID=nameIDNode.getFirstChild().getNodeValue();
  }
  public String getDateCreationHMS(){
    // Round-trips issueInstant through its XML string form to get the display text produced by
    // conversionFromString.
    String xmlDate = formaterDate.conversionToString(issueInstant);
    return formaterDate.conversionFromString(xmlDate);
  }
  public Date getDateCreation() {
    return this.dateCreation;
  }
  public String getSubjectNameID() {
    return this.subject_nameID;
  }
}
