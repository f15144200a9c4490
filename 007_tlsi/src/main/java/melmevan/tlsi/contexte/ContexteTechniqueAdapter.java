/*
 * Holds the technical context values (sender, id and creation time) that annotated getters expose
 * under ContexteLPS ids. The sender comes from genEmetteur or parse, the id from setUUID or
 * genUUID, and the time from genDateCreation; each must run before its matching getter.
 */
package melmevan.tlsi.contexte;

import melmevan.tlsi.annotation.FormaterID;
import melmevan.tlsi.assertion.AssertionDocument;
import melmevan.tlsi.formater.FormaterDateUTC;
import melmevan.util.GroupData;

import java.util.UUID;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

@FormaterID(id = "ContexteLPS")
public class ContexteTechniqueAdapter
{
  public  String subject_nameID;
  public UUID   uuid    ;
  FormaterDateUTC formaterDate;
  XMLGregorianCalendar cdc;


  @Deprecated
  public String genUUID()
  {
    uuid = UUID.randomUUID();
    return uuid.toString();
  }

  public void setUUID(UUID uuid)
  {
    this.uuid=uuid;
  }
  public String genEmetteur(GroupData idps)
  {
    // The sender is values 1 and 2 of the group joined with no separator, and it is also stored
    // for getEmetteur.
    return subject_nameID = idps.getValue(1)+ idps.getValue(2);
    
  }
  public XMLGregorianCalendar genDateCreation()
  {
    formaterDate = new FormaterDateUTC();
    try
    {
      cdc = formaterDate.currentDate();
    }
    catch (DatatypeConfigurationException e)
    {
      e.printStackTrace();
    }
    // If the date cannot be built, the previous value is returned, which is null on the first
    // call.
    return cdc;
  }
  
  @FormaterID(id = "ContexteLPS.id")
  public String getSubjectNameID()
  {
    // Returns the UUID, not subject_nameID, so setUUID or genUUID must run first.
    return uuid.toString();
  }

  @FormaterID(id = "ContexteLPS.emetteur")
  public String getEmetteur()
  {
    return subject_nameID;
  }
  
  @FormaterID(id = "ContexteLPS.temps")
  public XMLGregorianCalendar getTemps()
  {
    return cdc;
  }

  public void parse(AssertionDocument doc)
  {
    subject_nameID= doc.getExtract().getSubjectNameID();
  }

}
