/*
 * Builds a MIME attachment from a byte array held in memory instead of a file, using the content
 * type, description and attachment file name kept by SmtpMime.
 */
package com.mirilio.melmevan.mail.send;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Piece jointe tiree d'octets en memoire (piece d'un mail recu) au lieu d'un fichier.
 */
public class SmtpMimeVirtualFile extends SmtpMime {

	private final byte[] data;

	public SmtpMimeVirtualFile(String contentType, String contentDesc, String attachmentFilename, byte[] data) {
		// A null attachment name becomes the empty string, so getAttachment can test isEmpty
		// without a null check and then sets no file name on the part.
		super(contentType, contentDesc, "", attachmentFilename == null ? "" : attachmentFilename);
		this.data = data;
	}

	@Override
	public MimeBodyPart getAttachment() throws MessagingException {
		MimeBodyPart body = new MimeBodyPart();
		body.setDataHandler(new DataHandler(new ByteArrayDataSource(data, getContentType())));
		body.setHeader("Content-Type", getContentType());
		body.setHeader("Content-Description", getContentDescription());
		body.setHeader("Content-Transfer-Encoding", "base64");
		if (!getAttachment_Filename().isEmpty()) {
			body.setFileName(getAttachment_Filename());
		}
		return body;
	}
}
