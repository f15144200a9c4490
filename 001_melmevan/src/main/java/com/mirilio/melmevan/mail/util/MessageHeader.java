/*
 * Collects mail headers as an ordered list of name/value pairs, limited to the names in
 * HEADER_ITEM. The pairs come from an SMTP mail, an IMAP Message, a MIME part or a
 * properties-style text. addSmtpMail and addMessage(Message) clear the list first, while the
 * part-level adders append to it, so message headers are added before part headers. Lookups return
 * the first matching pair. getNameValues writes name=value lines that readNameValues parses back
 * through setNameValue. The sent date is also kept as a Date so getNameValues(SimpleDateFormat)
 * can reformat it.
 */
package com.mirilio.melmevan.mail.util;

import com.mirilio.melmevan.mail.send.SmtpMail;
import com.mirilio.melmevan.mail.send.SmtpMime;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;

// liste des entêtes
public class MessageHeader {
	

	/**
	 * Header names as stored in the pairs; addNameValue matches them ignoring case, while
	 * getItemMessage matches them exactly.
	 */
	public static enum HEADER_ITEM {
		DATE("Date"), // n'existe pas pour un smtp
		FROM("From"),
		TO("To"),
		IN_REPLY_TO("In-Reply-To"),
		SUBJECT("Subject"),
                CONTENT_TYPE("Content-Type"),
                CONTENT_DESC("Content-Description"),
                FILENAME("filename");

                
		String name;

		private HEADER_ITEM(String s) {
			name = s;
		}

		public String toString() {
			return name;
		}
	};
        
        public static enum TYPE_CONTENT {
         SINGLEPART, MULTIPART
        }

	/**
	 * Pairs in insertion order; a name may appear more than once, and getItemMessage only ever
	 * sees the first.
	 */
	LinkedList<Header> lst = new LinkedList<>();
	boolean received;// /  true si recu
	Date dateEnvoi;

	public MessageHeader(boolean received) {
		this.received = received;
	}

        // prennent le header d'un mail smtp
	public void addSmtpMail(String from, SmtpMail m) {
		lst.clear();
		addList(HEADER_ITEM.FROM, from);
		addList(HEADER_ITEM.TO, m.getRecipient());
		addList(HEADER_ITEM.SUBJECT, m.getSubject());
	}

        // prennent le header d'un mess imap
	public void addMessage(Message m) {
           // Defaults to SINGLEPART, so if getContentType fails the content pairs of the message
           // itself are still recorded.
           TYPE_CONTENT type = TYPE_CONTENT.SINGLEPART;
         System.out.println("");
         try {
            String ct = m.getContentType();
            // For example "multipart/mixed; boundary=x" contains the word and gives MULTIPART,
            // while "text/plain" stays SINGLEPART; the test is case-sensitive.
            if (ct.indexOf("multipart")>=0) type = TYPE_CONTENT.MULTIPART;
           } catch (MessagingException e) {
            e.printStackTrace();   
           }
         this.addMessage(m, type);
        }

	protected void clear() {
		lst.clear();
	}

	private void addMessage(Message m, TYPE_CONTENT type) {
		lst.clear();
		try {
			dateEnvoi = m.getSentDate();
                        // Gives 14 digits from year to second with no separators; the Date object
                        // itself stays in dateEnvoi.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			if (dateEnvoi!=null)
                            addList(HEADER_ITEM.DATE, sdf.format(dateEnvoi));
			Address[] addresses = m.getFrom();
			String from = "";
			String to = "";
			String inReplyTo = "";
			// Only the first From address and the first To recipient are kept; when either is
			// missing, an empty string is still stored as a pair.
			if (addresses != null && addresses.length> 0)
				from = addresses[0].toString();
			addresses = m.getRecipients(Message.RecipientType.TO);
			if (addresses != null && addresses.length> 0)
				to = addresses[0].toString();
			String[] h = m.getHeader(HEADER_ITEM.IN_REPLY_TO.toString());
			if (h!=null && h.length>0)
				inReplyTo = h[0];
			addList(HEADER_ITEM.FROM, from);
			addList(HEADER_ITEM.TO, to);
			// In-Reply-To is the only pair left out when the header is absent.
			if (!inReplyTo.isEmpty())
				addList(HEADER_ITEM.IN_REPLY_TO, inReplyTo);
			addList(HEADER_ITEM.SUBJECT, m.getSubject());
                        // For MULTIPART the content type, description and file name are not
                        // recorded at message level.
                        if (TYPE_CONTENT.SINGLEPART.equals(type)) {
                         addList(HEADER_ITEM.CONTENT_TYPE, m.getContentType());
                         addList(HEADER_ITEM.CONTENT_DESC, m.getDescription());
                         if (m.getFileName()!=null)
                          addList(HEADER_ITEM.FILENAME, m.getFileName());
                        }
		} catch (MessagingException me) {
                    me.printStackTrace();
		}
	}

        /**
         * Appends without clearing, so when a name is repeated the earlier value still wins in
         * getItemMessage.
         */
        public void addMessage(SmtpMime smtpmime) {
            addList(HEADER_ITEM.CONTENT_TYPE, smtpmime.getContentType());
            addList(HEADER_ITEM.CONTENT_DESC, smtpmime.getContentDescription());
            addList(HEADER_ITEM.FILENAME, smtpmime.getAttachment_Filename());
        }    

        public void addMessagePart(BodyPart bp) {
           try {
            addList(HEADER_ITEM.CONTENT_TYPE, bp.getContentType());
            addList(HEADER_ITEM.CONTENT_DESC, bp.getDescription());
            addList(HEADER_ITEM.FILENAME, bp.getFileName());
         } catch (MessagingException me) {
           me.printStackTrace();
         }    
        }

	/**
	 * Removes only the first pair whose name matches ignoring case, then adds the new pair at the
	 * end; an unknown name removes nothing and returns false.
	 */
	public boolean setNameValue(String name, String value) {
		for (Header h : lst) {
			if (h.getName().equalsIgnoreCase(name)) {
				lst.remove(h);
				break;
			}
		}
		return addNameValue(name, value);
	}

	public boolean addNameValue(String name, String value) {
		for (HEADER_ITEM item : HEADER_ITEM.values()) {
			if (item.toString().equalsIgnoreCase(name)) {
				addList(item, value);
				return true;
			}
		}
		return false;
	}

	public List<HEADER_ITEM> getHeaderItems() {
		List<HEADER_ITEM> items = new LinkedList<>();
		// An item counts as present when its first pair has a non-null, non-empty value.
		for (HEADER_ITEM item : HEADER_ITEM.values())
			if (getItemMessage(item) != null && !getItemMessage(item).isEmpty())
				items.add(item);
		return items;
	}

	private void addList(HEADER_ITEM item, String value) {
		lst.add(new Header(item.toString(), value));
	}

	public String getItemMessage(HEADER_ITEM item) {
		for (Header h : lst)
			if (item.toString().equals(h.getName()))
				return h.getValue();
		return "";
	}

	public Date getDateMessage() {
		return dateEnvoi;
	}

	/**
	 * Parsed in java.util.Properties format, so key order is lost and keys that are not
	 * HEADER_ITEM names are dropped; a Date line updates the pair but not dateEnvoi.
	 */
	public void readNameValues(String ReadNameValue) throws IOException {
		StringReader sr = new StringReader(ReadNameValue);
		Properties p = new Properties();
		p.load(sr);
		for (String s : p.stringPropertyNames())
			setNameValue(s, p.getProperty(s));
	}

	public String getNameValues() {
		StringBuilder sb = new StringBuilder();
		for (Header h : lst)
			sb.append(h.getName() + "=" + h.getValue() + "\n");
		return sb.toString();
	}

	/**
	 * Unlike getNameValues, this leaves out pairs whose value is null.
	 */
	public String getNameValues(SimpleDateFormat datef) {
		StringBuilder sb = new StringBuilder();
		for (Header h : lst) {
			String value = h.getValue();
			if (value != null) {
				if (h.getName() == MessageHeader.HEADER_ITEM.DATE.toString() && dateEnvoi != null)
					value = datef.format(dateEnvoi);
				sb.append(h.getName() + "=" + value + "\n");
			}
		}
		return sb.toString();
	}
        
        /**
         * True only when From and To are non-empty and Subject is non-null; an empty Subject still
         * passes.
         */
        public boolean checkMin() {
             String from = getItemMessage(MessageHeader.HEADER_ITEM.FROM);
             String to = getItemMessage(MessageHeader.HEADER_ITEM.TO);
             String sujet = getItemMessage(MessageHeader.HEADER_ITEM.SUBJECT);              
             if (sujet==null) return false;
             if (from==null) return false;
             if (to==null) return false;
             if (from.isEmpty() || to.isEmpty()) return false;
             return true;
        } 
        
}
