/*
 * Holds one outgoing mail (recipient, subject, attachment list and optional In-Reply-To) and turns
 * it into an SMTPMessage for a given session. GetMail attaches each SmtpMime part and throws when
 * data is missing. transfertMail wraps a received multipart message as a single message/rfc822
 * part and returns null in the cases where a caller should fall back to GetMail.
 */
package com.mirilio.melmevan.mail.send;

import com.sun.mail.smtp.SMTPMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SmtpMail {

	private String recipient = null;
	private String subject = null;
	private List<SmtpMime> listAttach = new ArrayList<SmtpMime>();
	/**
	 * An empty string means no In-Reply-To header is added.
	 */
	private String inReplyTo = "";
	
	public SmtpMail(String recipient, String subject, List<SmtpMime> listAttach){
		this.recipient = recipient;
		this.subject = subject;
		this.listAttach = listAttach;
	}
	
	public void setInReplyTo(String replyTo) { this.inReplyTo = replyTo; }
	
	private void addInReplyTo(Message m) throws javax.mail.MessagingException {
		if (!inReplyTo.isEmpty()) {
			m.addHeader("In-Reply-To", inReplyTo);
		}
	}
	
	public String getRecipient(){
		return this.recipient;
	}
	public String getSubject(){
		return this.subject;
	}
	public List<SmtpMime> getListAttach(){
		return this.listAttach;
	}
	
	/**
	 * Throws when there is no session, no recipient or subject, or no attachment. The
	 * message asks for a full-content return and failure-only delivery notices, and is dated at
	 * build time.
	 */
	public Message GetMail(String from, Session smtpSession) throws AddressException, javax.mail.MessagingException{
		   
		   if (smtpSession == null) {
			   throw new javax.mail.MessagingException("Erreur construction message");
		   }
		
		   if(recipient != null && subject != null && listAttach.size() > 0) {
			   
			   // create a message
				SMTPMessage message = new SMTPMessage(smtpSession);
				
				message.setFrom(new InternetAddress(from));
				// InternetAddress.parse accepts a comma-separated list, so one recipient string
				// can name several TO addresses.
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
				
				message.setSentDate(new Date());
				message.setSubject(subject);
				message.setReturnOption(SMTPMessage.RETURN_FULL);
				message.setNotifyOptions(SMTPMessage.NOTIFY_FAILURE);
				addInReplyTo(message);
				
				Multipart multipart = new MimeMultipart();
				
				// Parts keep list order; each one is built from its file by
				// SmtpMime.getAttachment.
				for(int i=0; i<listAttach.size(); i++)
				{
					// attach file
					MimeBodyPart messageBodyPart = listAttach.get(i).getAttachment();
					multipart.addBodyPart(messageBodyPart);
				}
					
				message.setContent(multipart);

				return message;
		   }
		   
		   throw new javax.mail.MessagingException("Erreur construction message");
		  
	 }
	
	/**
	 * Returns null, not an exception, when the session is null, the recipient or subject is null,
	 * or the received content is not multipart. SessionSender.forward treats null as the signal to
	 * rebuild the mail from the attachments.
	 */
	public Message transfertMail(MimeMessage recvmsg, String from, Session smtpSession) throws AddressException, javax.mail.MessagingException, IOException{
		   
		   if (smtpSession == null) {
			   return null;
		   }
		
		   if(recipient != null && subject != null) {
			   Object content = recvmsg.getContent();
			   if (! (content instanceof MimeMultipart)) return null;
			   
			   // create a message
				SMTPMessage message = new SMTPMessage(smtpSession);
				
				message.setFrom(new InternetAddress(from));
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
				message.setSentDate(new Date());
				message.setSubject(subject);
				message.setReturnOption(SMTPMessage.RETURN_FULL);
				message.setNotifyOptions(SMTPMessage.NOTIFY_FAILURE);
				addInReplyTo(message);
				
				Multipart multipart = new MimeMultipart();

	            // received message content as attachment
	            MimeBodyPart messageBodyPart = new MimeBodyPart();
	            messageBodyPart.setContent(recvmsg, "message/rfc822");  
	            multipart.addBodyPart(messageBodyPart);
	            
					
				message.setContent(multipart);
				// Unlike GetMail, this method saves changes itself, so the forward path sends a
				// message whose headers are already updated.
				message.saveChanges();

				return message;
		   }
		   
		   return null;
		  
	 }

}
