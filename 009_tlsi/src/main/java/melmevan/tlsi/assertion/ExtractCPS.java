/*
 * Gathers a health professional card's data and writes it into an assertion. The data comes either
 * from grouped card records (group 1 for identity, group 2 for situation) or from explicit
 * setters, and most getters prefer the group records when they are present. parseCertificatX509
 * stores the certificate, its subject DN and its CN. replaceElements then fills Issuer, Subject
 * NameID and the AttributeStatement, and replaceSignatureElements puts the certificate bytes into
 * KeyInfo. A ContexteAssertion must be set before replaceElements, because the attribute values
 * are translated through it.
 */
package melmevan.tlsi.assertion;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.tlsi.formater.MapFormaterID;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.util.ByteArray;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ExtractCPS {
  X509Certificate certX509;
  ByteArray x509data;
  String cn="";
  String dn="";
  GroupData sitps;
  GroupData idps;
  String numIDFactCle="";
  String typeCarte="";
  String sitps14="";
  String sitps4="";
  ContexteAssertion ctxAssertion;	
  String speRPPS="";
  String codeProfession="";
  
  public ExtractCPS(){
    
  }
  /**
   * Groups other than 1 or 2 are ignored, and a later group with the same number replaces an
   * earlier one.
   */
  public ExtractCPS(ListGroupData lst){
    for (GroupData gd : lst) {
      if( gd.getGroup()==1)
        idps=gd;
      else if( gd.getGroup()==2)
        sitps=gd;          
    }
  }
  
  public ExtractCPS(String typeCarte, String secteurActivite, String numIDFactCle, String codeSpecialite){
	this.typeCarte=typeCarte;
  	sitps4=secteurActivite;
  	this.numIDFactCle=numIDFactCle;
  	sitps14=codeSpecialite;
  }
  public void setTypeCarte(String typeCarte) {
    this.typeCarte=typeCarte;	  
  }
  public void setNumIDFactCle(String numidfactcle){
	numIDFactCle=numidfactcle;  
  }
  
  public void setCodeSpecialite(String codeSpecialite){
	sitps14=codeSpecialite;  
  }
  
  public void setSecteurActivite(String secteurActivite){
	sitps4=secteurActivite;
  }
  
  public void setCodeSpecialiteRPPS(String speRPPS){
	this.speRPPS=speRPPS;
  }
  public void setCodeProfession(String codeProfession){
	  this.codeProfession=codeProfession;
  }
  public ExtractCPS setContexteAssertion(ContexteAssertion ctx){
	this.ctxAssertion=ctx;
	return this;
  }
  public String getTypeCPS(){
    // Parses the card type from the first identity value, or from the typeCarte field when there
    // is no identity group; a non-numeric or empty value throws NumberFormatException.
    int gipTypeCarte=Integer.parseInt(idps==null?typeCarte:idps.getValue(0));
    return getTypeCPS(gipTypeCarte);
  }
  public static String getTypeCPS(int gipTypeCarte){
    // Maps codes 0 to 3 to card labels; any other code gives "".
    switch( gipTypeCarte){
      case 0: return "CPS";
      case 1: return "CPF";
      case 2: return "CDE-CPE";
      case 3: return "CPA";
    }
    return "";
  }
  public String getNumIDFactCle(){
    // Concatenates situation values 8 and 9, so "12" and "3" give "123".
    return sitps==null?numIDFactCle:new StringBuilder(String.valueOf(sitps.getValue(8))).append(sitps.getValue(9)).toString();   
  }
  public String getCodeSpecialite(){
    return sitps==null?sitps14:sitps.getValue(13);    
  }
  public String getCodeSpecialiteRPPS(){
    return speRPPS;    
  }
  public String getCodeProfession(){
    return codeProfession;    
  }
  public String getSecteurActiviteCPS(){
	return sitps==null?sitps4:sitps.getValue(3);
  }
  public String getSecteurActiviteRPPS(){
	// Reads only the plain secteurActivite field, never the situation record, and turns null into
	// "".
	return sitps4==null?"":sitps4;
  }
  
  public String getTypeIDNumID(){
    return idps==null?"":new StringBuilder(String.valueOf(idps.getValue(1))).append(idps.getValue(2)).toString();   
  }
  
  public boolean relireCPS() {
    // True when getNumIDFactCle gives an empty value, whether it came from the situation record or
    // from the field.
    return StringUtils.isEmpty(getNumIDFactCle());
  }
  public X509Certificate getCertX509() {
    return this.certX509;  
  }
  public String getCn() {
    return this.cn;  
  }
  public String getFileNameID() {
    String nameid=getNameID();
    // Falls back to identity values 1 and 2 when the certificate has no CN.
    if( nameid.isEmpty() && idps!=null)
      nameid=new StringBuilder(String.valueOf(idps.getValue(1))).append(idps.getValue(2)).toString();
    // Slashes and backslashes become "_" so the id can be used in a file name, for example "a/b\c"
    // gives "a_b_c".
    return nameid.replaceAll("[\\\\/]","_");
  }
  public String buildCertFilename(String ext){
    // Joins the billing identifier and the file name id plus ext and ".cer" with "_".
    return StringUtils.buildList(false, "_",new String[]{getNumIDFactCle(),new StringBuilder(getFileNameID()).append(ext).append(".cer").toString()}); 
  }
  public String getDn() {
    return this.dn;  
  }
  public String getNameID(){
    return StringUtils.notNull( getCn());
  }
  public boolean relireCertificat(){
    return StringUtils.isEmpty(cn);  
  }
  public void parseCertificatX509(ByteArray bt) throws ExceptionMelmevan {
    certX509 = ExtractCertificat.parseX509(bt);
    // Keeps the subject DN in RFC 1779 form and takes the CN from it with extractFromDN.
    dn = certX509.getSubjectX500Principal().getName("RFC1779");
    cn=extractFromDN("CN", dn);
    x509data=bt;
  }

  public void replaceElements(Document doc, Node nodeAssert, MapFormaterID map) {
    Node issuerNode = NodeUtil.findChildNode(nodeAssert, "Issuer");   
    // an "issuer.txt" file in the working directory overrides the issuer DN
    File newFile = new File("issuer.txt");
    String dn2=getDn();
    if( newFile.exists()){
      try {
        ArrayList<ByteArray> lstbt = FileTool.loadText("issuer.txt");
        // Only the first line of the file is used; an empty file keeps the certificate DN.
        if (lstbt.size() > 0)
          dn2 = lstbt.get(0).convertToString();
      } catch (ExceptionMelmevan e) {
        e.printStackTrace();
      }
    }
    issuerNode.getFirstChild().setNodeValue(dn2);
    Node subjectNode = NodeUtil.findChildNode(nodeAssert, "Subject");
    Node nameIDNode=NodeUtil.findChildNode(subjectNode, "NameID");
    Node attrNameIDNode=NodeUtil.findNodeAttribute(nameIDNode,"NameQualifier");
    // NameQualifier gets the card label from getTypeCPS, and the NameID text gets the certificate
    // CN.
    attrNameIDNode.setNodeValue(getTypeCPS());
    nameIDNode.getFirstChild().setNodeValue(getCn());
    attrStatementCPS( nodeAssert);
  }
 
  private void attrStatementCPS(Node nodeAssert) {
	// Both specialty values go through the context: the RPPS one can become "", and the AMO one
	// may be replaced depending on the service and version.
	String speRPPS=ctxAssertion.getAttributCodeSpecialite(getCodeProfession(),getCodeSpecialiteRPPS());   
	String specialiteAMO=ctxAssertion.getAttributCodeSpecialiteAMO(getCodeSpecialite());
	String secteurActivite = getSecteurActiviteRPPS();
	// The RPPS sector takes priority and the card's sector is used only when it is empty; a value
	// of at most two characters, such as "10", is then translated by the context.
	if( secteurActivite.isEmpty())
	  secteurActivite = getSecteurActiviteCPS();
	if( secteurActivite.length()<=2)
	  secteurActivite = ctxAssertion.getAttributSecteurActivite(secteurActivite);
    Node attrStatementNode =NodeUtil.findChildNode(nodeAssert, "AttributeStatement");  
    // Without an AttributeStatement the computed values are dropped and the attributes are left
    // unchanged.
    if( attrStatementNode==null)
        return;
    List<Element> lst = NodeUtil.findChildNodeList(attrStatementNode, "Attribute");
    // attribute removed from the assertion when its specialty value is empty
    List<Node> nodeCodeSpeAsupprimer=new ArrayList<Node>();
    for (Element elemAttr :  lst) {
        Node attrName=NodeUtil.findNodeAttribute(elemAttr, "Name");
        // Each recognised Name gets the text of its AttributeValue replaced; attributes with other
        // names are left as they are.
        if(  "identifiantFacturation".equals(attrName.getNodeValue())) {
            Node attrNode =NodeUtil.findChildNode(elemAttr, "AttributeValue");
            attrNode.getFirstChild().setNodeValue(getNumIDFactCle());
        }
        else if( "codeSpecialiteAMO".equals( attrName.getNodeValue())){
        	Node attrNode =NodeUtil.findChildNode(elemAttr, "AttributeValue");
            attrNode.getFirstChild().setNodeValue(specialiteAMO);
            if( specialiteAMO.isEmpty()){
            	nodeCodeSpeAsupprimer.add(elemAttr);
            }            
        }
        else if( "codeSpecialite".equals( attrName.getNodeValue())){
        	Node attrNode =NodeUtil.findChildNode(elemAttr, "AttributeValue");
            attrNode.getFirstChild().setNodeValue(speRPPS);
            if( speRPPS.isEmpty()){
            	nodeCodeSpeAsupprimer.add(elemAttr);
            }            
        }
        else if( "secteurActivite".equals( attrName.getNodeValue())){
        	Node attrNode =NodeUtil.findChildNode(elemAttr, "AttributeValue");
            attrNode.getFirstChild().setNodeValue(secteurActivite);
        }
    }
    // Removal waits until the loop has finished so the list being walked is not changed during
    // iteration.
    for (Node nodeAsupprimer : nodeCodeSpeAsupprimer)
    	NodeUtil.removeNodeAndTrailingWhitespace(nodeAsupprimer);
    
  }
  /**
   * Needs parseCertificatX509 to have run first: x509data is Base64-encoded and replaces the text
   * of KeyInfo/X509Data/X509Certificate.
   */
  public void replaceSignatureElements(Document doc, Node nodeKeyInfo){
    Node x509Node = NodeUtil.findChildNode(nodeKeyInfo, "X509Data");
    Node certNode=NodeUtil.findChildNode(x509Node, "X509Certificate");
    if (Console.DEBUG)
    	Console.printTlsi("javacert:"+certNode.getFirstChild().getNodeValue());
    certNode.getFirstChild().setNodeValue( x509data.encodeBase64().convertToString());

  }

  public static  String extractFromDN(String type, String distinguishedName) {
    try {
      LdapName ldap = new LdapName(distinguishedName);
      // Returns the value of the first RDN whose type matches, ignoring case; an unparsable DN or
      // no match gives "".
      for (Rdn rdn : ldap.getRdns()) {
        if (type.equalsIgnoreCase(rdn.getType()))
          return (String)rdn.getValue();
      }
    } catch (InvalidNameException e) {
      e.printStackTrace();
    }
    return "";
  }

}
