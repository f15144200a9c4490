/*
 * Abstract mail reader that parses a MIME file without a JavaMail session, merges headers into a
 * MessageHeader2, and passes each body to an Attachment2 that the subclass makes in
 * createAttachment. For multipart content readFile first runs checkANR; a notification with a
 * message/rfc822 part gets its header rebuilt and its parts are not read. Otherwise each part gets
 * an attachment. Base64 and shared byte streams are copied through readByte in chunks, strings are
 * appended whole, and delivery-status and header parts are only reported. readFile never adds to
 * lstattach itself, so the list holds only what createAttachment or other code puts there.
 * Diagnostics go to out and err, chosen by the constructor flag.
 */
package com.mirilio.melmevan.mail.util;

import com.mirilio.melmevan.mail.exception.MessageException;
import com.mirilio.melmevan.mail.nil.NullPrintStream;
import com.sun.mail.dsn.DeliveryStatus;
import com.sun.mail.dsn.MessageHeaders;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.SharedByteArrayInputStream;

/**
 * Follows the same reading flow as MailReader, with output routed through out and err. Subclasses
 * decide through createAttachment how bodies are stored.
 */
public abstract class MailReader2
{
	public static final String CONTENT_TYPE_ANR = MailReader.CONTENT_TYPE_ANR;
	MimeMessage 	 message;
	/**
	 * Created once in the constructor and kept across reads; checkANR clears it only for
	 * notifications.
	 */
	MessageHeader2	 header;
	String filename_in;
	List<Attachment2> lstattach;
	/**
	 * Only delegates clear to MessageHeader, leaving room for subclasses to change it.
	 */
	public static class MessageHeader2 extends MessageHeader{

public MessageHeader2(boolean received)
		{
			super(received);
		}
@Override
		public void clear()
		{
			super.clear();
		}
	}
	/**
	 * Never null after construction: either the console streams or null sinks.
	 */
	protected PrintStream out=null;
	protected PrintStream err=null;
	public abstract static class Attachment2
	{
		File attachment;
		/**
		 * A null name becomes "", but setName stores null as given.
		 */
		public Attachment2(String name){	this.name=(name==null)?"":name;
		}
		String name="";
		public final String getName()
		{
			return name;
		}
		public final void setName(String name)
		{
			this.name = name;
		}
		protected void setAttachment(File f){
			this.attachment = f;
		}
		public File getAttachment(){return attachment;};
		public boolean  isAttachment(){if(getAttachmentSize()>0) return true; return false;}

		public abstract int  getAttachmentSize();

		public abstract Object getPart();
		
		/**
		 * Called only when the size is above 0; saveAttachment closes the stream even when this
		 * throws.
		 */
		protected abstract void writeAttachment(FileOutputStream fileout) throws IOException;
		public void saveAttachment(String attachmentname) throws  MessageException
		{
			attachment = new File(attachmentname);
				if(this.getAttachmentSize()>0 ){
				try
				{
					FileOutputStream fileout = new FileOutputStream(attachment);
					try
					{
					writeAttachment(fileout);									
					} finally
					{
					fileout.close();
					}
				} catch (IOException e)
				{
					throw new MessageException(e);
				}
				}else System.err.println("xxx" +name);
			}

	/**
	 * Receives a String part's whole text at once.
	 */
	public abstract void append(String string);

		@Override
		public String toString()
		{
			return "Attachment2 [name=\"" + name + "\"]";
		}

	/**
	 * Receives readByte's reused buffer, in which only the first l bytes are valid; the next read
	 * overwrites it, so implementations must copy those bytes.
	 */
	public abstract void append(byte[] part2, int l);
	}
	public MailReader2()
	{
		this(false);
	}
	/**
	 * true routes diagnostics to System.out and System.err; false discards them.
	 */
	public MailReader2(boolean b)
	{
		getHorsSession();
		 if(b){
		out =System.out;
		 err=System.err;}
		 else{
			 out =NullPrintStream.nullPrintStream();
			 err=NullPrintStream.nullPrintStream();
		 }
	}
	/**
	 * No Session is built here; both reads pass null to the MimeMessage constructor.
	 */
	private void getHorsSession()
	{
		header = new MessageHeader2(true);
	}

	public List<Attachment2> getListAttachments()
	{
		return lstattach;
	}

	public void readFirstEntete( String filename) throws  MessageException
	{
		try
		{
			InputStream source = new FileInputStream(filename);
			try
			{

			message = new MimeMessage(null, source);
			messageInfo(message);
	
			header.addMessage( message);
			} finally
			{
			source.close();
			}
		} catch (IOException e)
		{
			throw new MessageException(e);
		} catch (MessagingException e)
		{
			e.printStackTrace(err);
			throw new MessageException(e);
		}
	}
	protected  void messageInfo(MimeMessage message) throws MessagingException
	{
		out.println(message.getSubject());
		out.println(message.getContentType());
		out.println(message.getDescription());
		out.println(message.getSize());	}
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
			e.printStackTrace(err);
			throw new MessageException(e);
		}

		return isANR;
	}

	/**
	 * lstattach is null until readFile has run, so calling this earlier throws
	 * NullPointerException.
	 */
	public void checkAttachments(){
		for (Attachment2 attach:lstattach){
			attach.isAttachment();
		}
	}
	/**
	 * Catches anything close throws, so the caller's original exception is the one rethrown.
	 */
	private void closeSource(InputStream source){
		if (source!=null){
			try
			{
				source.close();
			} catch (Throwable e)
			{
			e.printStackTrace();	
			}
		}
	}
	public void readFile( String filename) throws  MessageException
	{
		filename_in=filename;
		lstattach = new ArrayList<Attachment2>();
		InputStream source = null;
		try
		{
			source = new FileInputStream(filename);
			message = new MimeMessage(null,source);
			messageInfo(message);
	
			header.addMessage(message);
			Object o = message.getContent();
			if (o instanceof String)
			{
				out.println("Str:" + ((String) o).length());
			}
			if (o instanceof BASE64DecoderStream){
				BASE64DecoderStream dec = (BASE64DecoderStream) o;
				out.println("Str:" + dec.available());
				// The single-part body is named from the message's file name; a null name becomes
				// "" in Attachment2.
				Attachment2 attach = createAttachment(message.getFileName());			
				readByte(dec, attach);
				printAttach(attach);
			}
			if (o instanceof MimeMultipart){
				MimeMultipart mmp = (MimeMultipart) o;
				out.println("Body part " + mmp.getCount() + ":");
				boolean isANR=checkANR(mmp,header);
				if (!isANR){					
					MimeBodyPart bd;
					for (int j = 0; j < mmp.getCount(); j++)
					{
						bd = (MimeBodyPart) mmp.getBodyPart(j);
						
						// Created before the content type is known, so parts that turn out to be
						// delivery status or unreadable still get an attachment object.
						Attachment2 attach = createAttachment( bd.getFileName());
						
						header.addMessagePart( bd);
						messageInfoMBP( bd);
						DataHandler handler = bd.getDataHandler();
						// Printed with System.out, not out, so it shows even on a quiet reader.
						System.out.println("file name : "+name(handler)      );
						Object mo =null;
						try
						{
							// A failure is reported on err and leaves mo null; flag then stays
							// true, and printType prints nothing for null.
							mo = bd.getContent();
						} catch (Exception e)
						{
							err.println("file name : "+name(handler)      );
						}
						boolean flag=true;
						if(mo instanceof BASE64DecoderStream){
							BASE64DecoderStream dec = (BASE64DecoderStream) mo;
							readByte(dec, attach);
							printAttach(attach);
							flag=false;
						}
						if(mo instanceof SharedByteArrayInputStream){
							SharedByteArrayInputStream dec = (SharedByteArrayInputStream) mo;
							readByte(dec, attach);
							printAttach(attach);
							flag=false;
						}
						if (mo instanceof String){		
							attach.append(( (String) mo));
							flag=false;
						}
						if(mo instanceof DeliveryStatus){
							System.out.println("DeliveryStatus " +filename);
							flag=false;
						}
						if(mo instanceof MessageHeaders){
							System.out.println("MessageHeaders " +filename);
							flag=false;
						}
						if(flag){
						printType(mo);}
					}
				}
			}
			// Closed here on success; the catch blocks close it through closeSource.
			source.close();
		} catch (IOException e)
		{
			closeSource(source);
			throw new MessageException(e);
		} catch (MessagingException e)
		{
			closeSource(source);
			e.printStackTrace(err);
			throw new MessageException(e);
		}
	}
	public abstract Attachment2 createAttachment(String name);

	/**
	 * Reads until end of stream with a buffer sized by available(). An empty stream appends nothing, so
	 * the attachment can stay empty.
	 */
	protected void readByte(InputStream dec, Attachment2 attach)
			throws IOException
	{
		int nbbytes;
		nbbytes=dec.available();
		// available() can return 0, and a zero-length read returns 0 without ever reaching -1. The
		// minimum of 1 makes the loop still end: with available() 0 the stream is read one byte at
		// a time.
		byte[] part =new byte[Math.max(nbbytes, 1)];
		int l;
		while ((l=dec.read(part, 0, part.length))!=-1){
			// Reads that return 0 append nothing.
			if (l>0){
				attach.append(part,l);
			}
		}
	}
	
	public void printType(Object mo)
	{
		if( mo!=null){
			err.println("Type : " +mo.getClass().getName());
		}
		
	}
	public void printAttach(Attachment2 attach)
	{
		out.println("attachement - lu :"+attach.getAttachmentSize());
	}
	
	protected void messageInfoMBP(MimeBodyPart bd) throws MessagingException
	{
		out.println("* " + bd.getContentType());
		out.println("* " + bd.getEncoding());
		out.println("* " + Arrays.toString(bd.getContentLanguage()));
	}
	private String name(DataHandler handler)
	{
		return handler==null?"":handler.getName();
	}
	/**
	 * The first pass settles isNotification over all parts, so an rfc822 part that comes before
	 * the Notification part still counts. Each matching rfc822 part clears and reloads header, so
	 * for parts rfc822 A, Notification, rfc822 B the header ends up built from B.
	 */
	private boolean checkANR(MimeMultipart mmp,MessageHeader messageHeader) throws MessagingException, IOException
	{
		boolean isNotification=false;
		boolean isrfc822=false;
		MimeBodyPart bd;
		for (int j = 0; j < mmp.getCount(); j++)
		{
			isNotification |= "Notification".equalsIgnoreCase(mmp.getBodyPart(j).getDescription());
		}
		for (int j = 0; j < mmp.getCount(); j++)
		{
			bd = (MimeBodyPart) mmp.getBodyPart(j);
		
			
			// Only a message/rfc822 part of a notification clears header and reloads it from its
			// MimeMessage content.
			boolean partRfc822 = CONTENT_TYPE_ANR.equalsIgnoreCase(bd.getContentType());
			isrfc822|= partRfc822;
			if(partRfc822 && isNotification){
				header.clear();
				Object mo = bd.getContent();
				if (mo instanceof MimeMessage){
					MimeMessage messageori = (MimeMessage)mo;
					header.addMessage( messageori);	
					
					header.setNameValue(MessageHeader.HEADER_ITEM.CONTENT_TYPE.toString(), bd.getContentType());					
					header.setNameValue(MessageHeader.HEADER_ITEM.CONTENT_DESC.toString(), "undelivered");

				}
			}
				
		}
		// true even when no rfc822 content was a MimeMessage; header is then left cleared.
		if(isNotification && isrfc822)
			return true;
		return false;
	}
	public MessageHeader getMessageHeader(){
		return header;
	}
	public String getFilenameIn()
	{
		return filename_in;
	}

	@Override
	public String toString()
	{
		return "MailReader2 [message=" + message + "]";
	}

}
