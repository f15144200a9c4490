/*
 * Parses a MIME mail file into a MimeMessage under the JVM's default JavaMail session, merges its
 * headers into one MessageHeader, and keeps base64 bodies as in-memory Attachment objects.
 * readFile resets the attachment list and records the file name, then parses the file. For
 * multipart content it runs checkANR before reading any part: a notification carrying a
 * message/rfc822 part has its header rebuilt from the embedded message, and no attachments are
 * collected. readFirstEntete only parses the file for headers, and updateHeaderIfANR works on
 * whichever message the last read left, so one of the two reads must run first.
 */
package com.mirilio.melmevan.mail.util;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.DecodingException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailReader
{
	/**
	 * Replaced by every readFile or readFirstEntete call; updateHeaderIfANR reads whatever message
	 * is here, and it is null before the first read.
	 */
	MimeMessage 	 message;
	/**
	 * Created once by the constructor and reused across reads; only checkANR clears it, so
	 * successive reads add to the same header.
	 */
	MessageHeader	 header;
	Session hs;
	String filename_in;
	/**
	 * Holds one decoded body in part, and attachmentsize counts the valid bytes from index 0.
	 */
	public class Attachment
	{
		int  attachmentsize=0;
		byte part[] =null;
		File attachment;
		boolean modified=false;
		public File getAttachment(){return attachment;};
		public boolean  isAttachment(){if(attachmentsize>0) return true; return false;}
		public int  getAttachmentSize(){ return attachmentsize;}
		public byte[] getPart(){return part;}
		/**
		 * newsize is stored apart from bytes.length; it must not exceed it, or the write in
		 * saveAttachment throws IndexOutOfBoundsException.
		 */
		public void replacePart(byte[] bytes,int newsize){attachmentsize=newsize; part=bytes; modified=true;}
		public boolean isModified() {return modified;}
		
		public void saveAttachment(String attachmentname) throws  MessageException
		{
			saveAttachment(attachmentname,false);
		}
		/**
		 * When decompress is true or the size is 0, only the File reference is recorded and
		 * nothing is written; write failures surface as MessageException.
		 */
		public void saveAttachment(String attachmentname, boolean decompress) throws  MessageException
		{
			attachment = new File(attachmentname);
			if(attachmentsize>0 && !decompress){
				try
				{
					try (FileOutputStream fileout = new FileOutputStream(attachment)) {
						fileout.write(part,0,attachmentsize);
					}
				} catch (IOException e)
				{
					throw new MessageException(e);
				}
			}
		}

	}
	List<Attachment> lstattach;
	/**
	 * Compared case-insensitively with each part's content type in checkANR; MailReader2 reuses
	 * this value.
	 */
	public static String CONTENT_TYPE_ANR="message/rfc822";   
	public MailReader()
	{
		getHorsSession(); 
	}
	private void getHorsSession()
	{
		// These are the JVM-wide system properties, so both entries stay visible to all other code
		// after construction. mail.host is a setting (-Dmail.host), this machine by default.
		Properties props = System.getProperties();
		props.putIfAbsent("mail.host", "localhost");
		props.put("mail.transport.protocol", "smtp");

		// getDefaultInstance hands back the JVM-wide default session, so the properties given on
		// its first creation stay in force for later readers.
		hs = Session.getDefaultInstance(props, null);
		header = new MessageHeader(true);
	}
	
	public List<Attachment> getListAttachments()
	{
		return lstattach;
	}
	/**
	 * Parses the whole file and merges its headers into header, leaving lstattach as it was.
	 */
	public void readFirstEntete( String filename) throws  MessageException
	{
		try (InputStream source = new FileInputStream(filename))
		{
			message = new MimeMessage(hs, source);
			System.out.println(message.getSubject());
			System.out.println(message.getContentType());
			System.out.println(message.getDescription());
			System.out.println(message.getSize());

			header.addMessage( message);
		} catch (IOException e)
		{
			throw new MessageException(e);
		} catch (MessagingException e)
		{
			e.printStackTrace();
			throw new MessageException(e);
		}
	}
	/**
	 * Requires an earlier read, since message is null otherwise; content that is not multipart
	 * returns false without touching header.
	 */
	public boolean updateHeaderIfANR( ) throws MessageException
	{
		boolean isANR=false;
		try
		{
			Object o = message.getContent();
			if (o instanceof MimeMultipart){
				MimeMultipart mmp = (MimeMultipart) o;
				isANR=checkANR(mmp,header);
			}
		} catch (IOException e)
		{
			throw new MessageException(e);
		} catch (MessagingException e)
		{
			e.printStackTrace();
			throw new MessageException(e);
		}

	return isANR;
	}
	public void readFile( String filename) throws  MessageException
	{
		filename_in=filename;
		// A fresh list on every call, so getListAttachments returns null until readFile has run
		// once.
		lstattach = new ArrayList<Attachment>();
		FileInputStream source = null;
		try
		{
			source = new FileInputStream(filename);

			message = new MimeMessage(hs, source);
			System.out.println(message.getSubject());
			System.out.println(message.getContentType());
			System.out.println(message.getDescription());
			System.out.println(message.getSize());
			System.out.println(message.getFileName());
			header.addMessage(message);
			int nbbytes=source.available();
			Object o = message.getContent();
			if (o instanceof String)
			{
				System.out.println("Str:" + ((String) o).length());
			}
			// A single-part base64 body, read to the end of the decoded stream.
			if (o instanceof BASE64DecoderStream){
				BASE64DecoderStream dec = (BASE64DecoderStream) o;
				nbbytes=dec.available();
				Attachment attach = new Attachment();
				lstattach.add(attach);
				try
				{
					attach.part =dec.readAllBytes();
					attach.attachmentsize=attach.part.length;
				} catch (DecodingException e)
				{
					// undecodable content: keep the last non-trivial line of the raw file
					source.close();
					// The first stream has already been consumed by the MimeMessage parse, so the
					// file is reopened from its start. Lines of length 0 or 1 are skipped: for
					// lines "abc", "x", "" the kept line is "abc". The finally block closes this
					// new stream.
					source = new FileInputStream(filename_in);
					BufferedReader in = new BufferedReader(new InputStreamReader(source));

					String line;
					String lastline="";
					while ((line = in.readLine()) != null){
						if(line.length()>1)
							lastline=line;
					}
					attach.part =lastline.getBytes();
					attach.attachmentsize = attach.part.length;

					System.out.println("attach deb:"+new String(attach.part) + ":attach fin");
				}
				System.out.println("attachement - lu :"+attach.attachmentsize);
			}
			// Single-part and text content stops here, and finally still closes source.
			if (!(o instanceof MimeMultipart))
				return;
			MimeMultipart mmp = (MimeMultipart) o;
			System.out.println("Body part " + mmp.getCount() + ":");

			// checkANR runs before the loop, so the header may already be cleared and reloaded
			// from an embedded message.
			boolean isANR=checkANR(mmp,header);
			// One Attachment per base64 part, in part order.
			if (!isANR){
				MimeBodyPart bd;
				for (int j = 0; j < mmp.getCount(); j++)
				{
					bd = (MimeBodyPart) mmp.getBodyPart(j);
					// Every part's headers are merged, including parts that yield no attachment.
					header.addMessagePart( bd);

					System.out.println("* " + bd.getContentType());
					System.out.println("* " + bd.getEncoding());
					System.out.println("* " + Arrays.toString(bd.getContentLanguage()));
					bd.getDisposition();
					DataHandler handler = bd.getDataHandler();
					System.out.println("file name : " + (handler == null ? "" : handler.getName()));
					Object mo = bd.getContent();
					// Other content types add no entry, so list positions do not match part
					// indices. For parts text, base64, base64, the entries at positions 0 and 1
					// hold parts 1 and 2.
					if (mo != null && mo instanceof BASE64DecoderStream){
						BASE64DecoderStream dec = (BASE64DecoderStream) mo;
						Attachment attach = new Attachment();
						lstattach.add(attach);
						nbbytes=dec.available();
						attach.part =dec.readAllBytes();
						attach.attachmentsize=attach.part.length;		
						System.out.println("attachement - lu :"+attach.attachmentsize);
					}
				}
			}else{
				// Nulled after closing so the finally block does not close it a second time.
				source.close();
				source=null;
			}

		} catch (IOException e)
		{
			throw new MessageException(e);
		} catch (MessagingException e)
		{
			e.printStackTrace();
			throw new MessageException(e);
		}finally {
			if (source!=null){
				try
				{
					source.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * The Notification description and the message/rfc822 type may sit on different parts. It
	 * returns true even when the rfc822 content is not a MimeMessage, and in that case header is
	 * left cleared.
	 */
	private boolean checkANR(MimeMultipart mmp,MessageHeader messageHeader) throws MessagingException, IOException
	{
		boolean isNotification=false;
		boolean isrfc822=false;
		MimeBodyPart rfc822part=null;
		MimeBodyPart bd;
		for (int j = 0; j < mmp.getCount(); j++)
		{
			bd = (MimeBodyPart) mmp.getBodyPart(j);
		
			
			// equalsIgnoreCase on a null description gives false, and |= keeps the flag true once
			// any part matches.
			isNotification |= "Notification".equalsIgnoreCase(bd.getDescription());	
			
			// Once set, isrfc822 stays true; the last message/rfc822 part is kept and header is
			// reloaded from it only when the mail is a notification.
			if(CONTENT_TYPE_ANR .equalsIgnoreCase(bd.getContentType())){
				isrfc822=true;
				rfc822part=bd;
			}
				
		}
		if(isNotification && isrfc822){
			header.clear();
			Object mo = rfc822part.getContent();
			if (mo instanceof MimeMessage){
				MimeMessage messageori = (MimeMessage)mo;
				header.addMessage( messageori);	
				
				// Replaces the content type and description copied from the embedded message with
				// the rfc822 part's own type and the fixed value "undelivered".
				header.setNameValue(MessageHeader.HEADER_ITEM.CONTENT_TYPE.toString(), rfc822part.getContentType());					
				header.setNameValue(MessageHeader.HEADER_ITEM.CONTENT_DESC.toString(), "undelivered");

			}
			return true;
		}
		return false;
	}
	public MessageHeader getMessageHeader(){
		return header;
	}
	public String getFilenameIn()
	{
		return filename_in;
	}
public MimeMessage getMimeMessage(){return message;}

}
