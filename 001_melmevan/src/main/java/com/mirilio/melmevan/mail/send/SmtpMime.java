/*
 * Describes one file attachment by content type, description, path and optional file name, and
 * turns it into a MimeBodyPart. The data comes from a FileDataSource over the path, so the file is
 * opened only when the part's content is read, for example when the message is written or sent.
 */
package com.mirilio.melmevan.mail.send;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class SmtpMime {
	private String ContentType;
	private String ContentDescription;
	private String ContentPath;
	/**
	 * The three-argument constructor leaves this empty, and getAttachment then sets no file name.
	 */
	private String attachment_filename = "";
	
	public SmtpMime(String contentType, String contentDescription, String contentPath){
		ContentType = contentType;
		ContentDescription = contentDescription;
		ContentPath = contentPath;
	}
	public SmtpMime(String contentType, String contentDescription, String contentPath, String attachment_filename){
		ContentType = contentType;
		ContentDescription = contentDescription;
		ContentPath = contentPath;
		this.attachment_filename = attachment_filename;
	}
	
	public String getContentType() { return ContentType; }
	public String getContentDescription() { return ContentDescription; }
	public String getContentPath() { return ContentPath; }
	public String getAttachment_Filename() {return attachment_filename; }
	
	public MimeBodyPart getAttachment() throws javax.mail.MessagingException
	{
		MimeBodyPart body = new MimeBodyPart();
		File attach = new File(ContentPath);
		DataSource ds = new FileDataSource(attach);
		
		body.setDataHandler(new DataHandler (ds));
		// These explicit headers replace the Content-Type the data handler would derive from the
		// file, and force base64 encoding for every attachment.
		body.setHeader("Content-Type", this.ContentType);
		body.setHeader("Content-Description", this.ContentDescription);
		body.setHeader("Content-Transfer-Encoding", "base64");
		
		if (!attachment_filename.isEmpty()) {			
			body.setFileName(attachment_filename);
		}
		
		return body;
	}
}
