/*
 * Sends mail built by SmtpMail through a JavaMail session configured from a properties file under
 * mailDir/mailSession, using a per-section copy of that file when one exists. GetSmtpSession reads
 * the file and fills the shared smtpSession and fromAddress, which every send path then uses. send
 * and send2 open one transport for a whole list and close it in a finally block. SessionSender
 * lets a caller connect once, send or forward messages one at a time, then close. sendEntete only
 * builds a message and records it, so it needs a session from an earlier call. The remaining
 * methods read and rewrite the configuration files.
 */
package com.mirilio.melmevan.mail.send;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.util.FileProperties;
import com.mirilio.melmevan.mail.util.MailReader;
import com.mirilio.melmevan.mail.util.MessageHeader;
import com.mirilio.melmevan.mail.util.SessionProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;

public class SendMail {
	
	public enum SECTION_MODE { SECTION_OR_BAL, SECTION_ONLY }
	
	/**
	 * Name that selects the file smtp.<smtpName>.properties, both in the base directory and in a
	 * section directory.
	 */
	private String smtpName = null;
	/**
	 * Filled only by GetSmtpSession, which send, send2 and the SessionSender constructor call; it
	 * stays null until one of them has run.
	 */
	private Session  smtpSession = null;
	private String fromAddress = null;
	private String mailDir = ".";
	/**
	 * An empty value turns section lookup off entirely, because hasSectionProperties tests isEmpty
	 * before it checks any file.
	 */
	private String sectionDir = "";
	
	public void setSectionDir(String dir, SECTION_MODE mode) {
		sectionDir = dir;
		section_mode = mode;
	}
	SECTION_MODE section_mode = SECTION_MODE.SECTION_OR_BAL;

	public SendMail(String smtpName) {
		this.smtpName = smtpName;
	}
	
	public void setMailDir(String dir) { this.mailDir = dir; }

	/**
	 * getPropDir already ends in a slash, so mailDir "/data", sectionDir "s1" and smtpName "bal"
	 * give /data/mailSession/s1/smtp.bal.properties.
	 */
	public File getPropSectionFile() {
		return new File(getPropDir() + sectionDir + "/smtp." + smtpName + ".properties");
	}
	
	public File getPropFile() {
		return new File(getPropDir(), "smtp." + smtpName + ".properties");
	}
	
	/**
	 * Builds the session from the section file if it exists, otherwise from the base file, and
	 * reads the sender address from mail.<protocol>.from. Every send path calls it again, so each
	 * call rereads the file.
	 */
	private void GetSmtpSession() throws IOException {
		String smtpFileName;
		if (hasSectionProperties()) {
			smtpFileName = mailDir + "/mailSession/" + sectionDir + "/smtp." + smtpName + ".properties"; 
		} else {
			smtpFileName = mailDir + "/mailSession/smtp." + smtpName + ".properties"; 
		}
		
		FileProperties fprops = new FileProperties(smtpFileName, "mail.transport.protocol");
		final Properties props = fprops.getProperties();
		final String protocol = fprops.getProtocol();

		// If the mailbox file has no ssl.protocols value, it is taken from
		// smtp.template.properties. A missing template is only printed, and the session is still
		// built.
		String versionTLS = fprops.getPropertyValue(getPropTLS());
		if (versionTLS == null) {
			 // property missing in the BAL props file: take it from the template
			try {
				FileProperties ftempl = readTemplateProperties("template");
				versionTLS = ftempl.getPropertyValue(getPropTLS());
				if (versionTLS != null) fprops.setPropertyValue(getPropTLS(), versionTLS);
			} catch (MessageException e) {
				e.printStackTrace();
			}
		}		
		
		String s = props.getProperty("mail." + protocol + ".auth");
		// Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
		// a missing auth key means a session without an authenticator.
		if (Boolean.parseBoolean(s)) {
			smtpSession = Session.getInstance(props, 
			        new javax.mail.Authenticator() {
			            protected PasswordAuthentication getPasswordAuthentication() {
			                // The user name is read under the protocol prefix, but the password is
			                // read from the fixed key mail.password; getPass reads that same key.
			                return new PasswordAuthentication(props.getProperty("mail." + protocol + ".user"), props.getProperty("mail.password"));
			            }
			        });			
		} else {
			smtpSession = Session.getInstance(props);
		}
		smtpSession.setDebug(Boolean.parseBoolean(props.getProperty("mail." + protocol + ".debug")));
		
		fromAddress = props.getProperty("mail." + protocol + ".from");
		
	}
	
	String getPropTLS() {
		return "ssl.protocols";
	}
	
	
	/**
	 * Builds the message with the stored fromAddress and smtpSession and records it in the header;
	 * nothing is sent. If no send path has run yet, the session is null, GetMail throws, and the
	 * error comes back as a MessageException.
	 */
	public void sendEntete(SmtpMail smtpmail, MessageHeader header) throws IOException, MessageException {
		Properties props = new Properties();
		    
		String smtpFileName;
		if (hasSectionProperties()) {
			smtpFileName = mailDir + "/mailSession/" + sectionDir + "/smtp." + smtpName + ".properties"; 
		} else {
			smtpFileName = mailDir + "/mailSession/smtp." + smtpName + ".properties"; 
		}
					
		FileInputStream input = new FileInputStream(smtpFileName);
		try {
			props.load(input);
		} finally {
			input.close();
		}
		 
		   // AddressException extends MessagingException, so its catch must come first. It is
		   // rethrown as a MessageException.
		   try {

			   Message message = smtpmail.GetMail(fromAddress, smtpSession);

			   header.addSmtpMail(fromAddress, smtpmail);
			   header.addMessage(message);
			   
		   }catch (AddressException e) {
		         e.printStackTrace();
		         throw new MessageException(e);
   
		   } catch (javax.mail.MessagingException e) {
			   e.printStackTrace();
			   throw new MessageException(e);
		   }
		   
	}
		
	/**
	 * Uses one connection for the whole list. Each SmtpMail needs a recipient, a subject and at
	 * least one attachment, or GetMail throws. Only TO recipients are sent to.
	 */
	public void send(List<SmtpMail> listMail, OutputStream out) throws IOException, javax.mail.MessagingException {
		// Reloads the configuration before connecting, so changes to the file apply to the next
		// batch.
		GetSmtpSession();
		Transport transport = smtpSession.getTransport();
		transport.connect();
		try {
		
		for(int i=0; i<listMail.size(); i++)
		{	
			Message message = listMail.get(i).GetMail(fromAddress, smtpSession);
			// saveChanges updates the headers before sendMessage and before the copy is written to
			// out.
			message.saveChanges();
			// Only the TO list from GetMail is passed to the transport.
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
			if (out != null) {
				message.writeTo(out);
			}
		}
		} finally {
			transport.close();
		}
	}
	
	public void send(List<SmtpMail> listMail) throws IOException, javax.mail.MessagingException {
		send(listMail, null);
	}
	
	
	/**
	 * Records one MessageHeader per mail in lstHeader, in list order. Each header is added before
	 * its message is built, so if a mail fails the list ends with a header that has the mail data
	 * but no message. IO and messaging errors come back as MessageException.
	 */
	public void send2(List<SmtpMail> listMail, OutputStream out, List<MessageHeader> lstHeader) throws IOException, MessageException {
		GetSmtpSession();
		int i=0;
		try {
			Transport transport = smtpSession.getTransport();
			transport.connect();
			try {
			for(; i<listMail.size(); i++)
			{
				MessageHeader messageHeader = new MessageHeader(false);
				lstHeader.add(messageHeader);
				
				messageHeader.addSmtpMail(fromAddress, listMail.get(i));
				Message message = listMail.get(i).GetMail(fromAddress, smtpSession);
				
				transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
				if (out != null) {
					message.writeTo(out);
				}
				messageHeader.addMessage(message);
			}
			} finally {
				transport.close();
			}
		} catch (IOException e) {
			throw new MessageException(e);
		} catch (javax.mail.MessagingException e) {
			throw new MessageException(e);
		}
	}
	
	
	/**
	 * Reads <protocol>.template.properties and copies its timeout and debug values into fprop. If
	 * the template file is missing, it does nothing and throws nothing.
	 */
	public void readUpdate(FileProperties fprop, String protocol, boolean check) throws MessageException {
		String templateName = mailDir + "/mailSession/" + protocol + ".template.properties";
		
		File f = new File(templateName);
		try {
			if (f.exists()){
				FileProperties ftempl = new FileProperties(templateName, "mail.transport.protocol", false);
				// Template values default to 60000 while the current values default to "", so a
				// template that lacks a key still supplies a value.
				String connecttimeout = ftempl.getPropertyValueDef("connectiontimeout", "60000");
				String writetimeout = ftempl.getPropertyValueDef("timeout", "60000");		
				
				String curconnectTimeout = fprop.getPropertyValueDef("connectiontimeout", "");
				String curreadtimeout = fprop.getPropertyValueDef("timeout", "");
				
				// With check false, the values are always written. With check true, both timeouts
				// are written when compareInt ranks either template value above the current one.
				if (!check || FileProperties.compareInt(connecttimeout, curconnectTimeout) > 0 || FileProperties.compareInt(writetimeout, curreadtimeout) > 0) {
					fprop.setPropertyValue("connectiontimeout", connecttimeout);
					fprop.setPropertyValue("timeout", writetimeout);
					fprop.writeProperties();
				}
				
				String debug = ftempl.getPropertyValueDef("debug", "false");
				String curdebug = fprop.getPropertyValueDef("debug", "false");
				// Debug is compared as plain text, so "False" and "false" count as different and
				// cause a rewrite.
				if (!check || debug.compareTo(curdebug) != 0) {
					fprop.setPropertyValue("debug", debug);
					fprop.writeProperties();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one in writeProperties, becomes this fixed message, and the
			// cause is not attached.
			throw new MessageException("Erreur lecture config. BAL");
		}
		
	}
	
	/**
	 * Chooses the same file as GetSmtpSession and also sets fromAddress from the "from" value.
	 * This lets sendEntete get a sender without first building a session.
	 */
	public FileProperties readProperties() throws MessageException {
		FileProperties fprop = null;
		try {
			if (hasSectionProperties()) {				
				fprop = new FileProperties(mailDir + "/mailSession/" + sectionDir + "/smtp." + smtpName + ".properties", "mail.transport.protocol", false);
			} else {				
				fprop = new FileProperties(mailDir + "/mailSession/smtp." + smtpName + ".properties", "mail.transport.protocol", false);
			}
			fromAddress = fprop.getPropertyValue("from");
		} catch (Exception e) {
			throw new MessageException("Erreur lecture config. BAL : smtp");
		}
		return fprop;
	}
	
	public FileProperties readTemplateProperties(String templ) throws MessageException {
		FileProperties fprop = null;
		// With templ "template", the path is mailDir/mailSession/smtp.template.properties;
		// GetSmtpSession uses this file for the TLS fallback.
		String templfile = "smtp." + templ + ".properties";
		try {
			fprop = new FileProperties(mailDir + "/mailSession/" + templfile, "mail.transport.protocol");
		} catch (Exception e) {
			throw new MessageException("Erreur configuration BAL : fichier manquant :" + templfile);
		}
		return fprop;
	}
	
	public String getUserName(FileProperties fprop) {
		return fprop.getPropertyValue("user");
	}
	
	public String getPass(FileProperties fprop) {
		return fprop.getProperties().getProperty("mail.password");
	}
	
	public String getProtocol(FileProperties fprop) { return fprop.getProtocol(); }
	
	public String getPropDir() { 
		return mailDir + "/mailSession/"; 
	}
	
	/**
	 * Returns true when the section file exists, without checking the base file; otherwise it
	 * returns whether the base file exists.
	 */
	public boolean hasProperties() {
		if (!hasSectionProperties()) {
			File propFile = new File(getPropDir(), "smtp." + smtpName + ".properties");
			if (!propFile.exists()) return false;
		} 
		return true;
	}
	public boolean hasSectionProperties() {
		boolean b = false;
		if (!sectionDir.isEmpty()) {
			File propSectionFile = new File(getPropDir() + sectionDir + "/smtp." + smtpName + ".properties");
			b = propSectionFile.exists();
		} 
		return b;
	}
	
	public SessionSender getNewSessionSender() throws IOException {
		return new SessionSender();
	}
	
	/**
	 * Call order is: construct, which builds the session; connect; sendMessage or forward any
	 * number of times; close. Calling sendMessage, forward or close before connect finds transport
	 * null.
	 */
	public class SessionSender {
		Transport transport; 
		int indexMessage;
		
		public SessionSender() throws IOException {
			GetSmtpSession();
		}
		
		public void connect() throws MessageException {
			try {
				transport = smtpSession.getTransport();
				transport.connect();
			} catch (javax.mail.MessagingException e) {
				throw new MessageException(e);
			}
		}
		public SessionProperties getSessionProperties() {
			return new SessionProperties(smtpSession, "mail.transport.protocol");
		}
		
		/**
		 * After it writes the message to out, it closes out, so each stream is good for one
		 * message only. The first attachment is recorded in the header after the message.
		 */
		public void sendMessage(SmtpMail smtpmail, OutputStream out, MessageHeader header) throws MessageException {
			try {
				Message message = smtpmail.GetMail(fromAddress, smtpSession);
				header.addSmtpMail(fromAddress, smtpmail);
				transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
				if (out != null) {
					message.writeTo(out);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				header.addMessage(message);
				List<SmtpMime> lstmime = smtpmail.getListAttach();
				if (lstmime != null && !lstmime.isEmpty()) {
					SmtpMime smtpmime = smtpmail.getListAttach().get(0);
					header.addMessage(smtpmime);
				}
			} catch (IOException e) {
				throw new MessageException(e);
			} catch (javax.mail.MessagingException e) {
				throw new MessageException(e);
			}
		}

		/**
		 * Sends the received message as a message/rfc822 attachment, using the original FROM as
		 * sender. If transfertMail returns null, each received attachment is added as a virtual
		 * file named prefix, then prefix_1, prefix_2, and so on. For example, "doc" with three
		 * parts gives doc, doc_1, doc_2. An empty prefix leaves every part unnamed.
		 */
		public void forward(SmtpMail smtpmail, MailReader reader, String prefix, OutputStream out, MessageHeader header) throws MessageException {
			try {
				if (prefix == null) prefix = "attachment";
				String from = reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.FROM);
				Message message = smtpmail.transfertMail(reader.getMimeMessage(), from, smtpSession);
				if (message == null) {
					String contentType = reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.CONTENT_TYPE);
					String contentDesc = reader.getMessageHeader().getItemMessage(MessageHeader.HEADER_ITEM.CONTENT_DESC);
					int n=0;
					for (MailReader.Attachment attach : reader.getListAttachments()) {
						String attachment_filename;
						if (prefix.isEmpty() || n==0) 
							attachment_filename = prefix;
						else
							attachment_filename = prefix+"_"+n;
						n++;
						
						smtpmail.getListAttach().add(new SmtpMimeVirtualFile(contentType, contentDesc, attachment_filename, attach.getPart()));
					}
					message = smtpmail.GetMail(from, smtpSession);
				}
				header.addSmtpMail(from, smtpmail);
				transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
				if (out != null) {
					message.writeTo(out);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				header.addMessage(message);
				List<SmtpMime> lstmime = smtpmail.getListAttach();
				if (lstmime != null && !lstmime.isEmpty()) {
					SmtpMime smtpmime = smtpmail.getListAttach().get(0);
					header.addMessage(smtpmime);
				}
			} catch (IOException e) {
				throw new MessageException(e);
			} catch (javax.mail.MessagingException e) {
				throw new MessageException(e);
			}
		}
		
		public void close() throws MessageException {
			try {
				transport.close();
			} catch (javax.mail.MessagingException e) {
				throw new MessageException(e);
			}
		}
		
	}
	public String getFromAddress() { return fromAddress; }

}
