package melmevan.update.mail;

import melmevan.util.ByteArray;

import com.mirilio.melmevan.mail.util.MailReader2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lecteur de fichier mail dont les pieces sont gardees en memoire (ByteArray). Chaque piece creee
 * par readFile est ajoutee a la liste des pieces.
 */
public class MailReaderByteArray extends MailReader2 {

	@Override
	public Attachment2 createAttachment(String name) {
		Attachment2 attach = new AttachmentByteArray(name);
		getListAttachments().add(attach);
		return attach;
	}

	public static class AttachmentByteArray extends Attachment2 {

		private final ByteArray part = new ByteArray();

		public AttachmentByteArray(String name) {
			super(name);
		}

		@Override
		public int getAttachmentSize() {
			return part.length();
		}

		@Override
		public ByteArray getPart() {
			return part;
		}

		@Override
		protected void writeAttachment(FileOutputStream fileout) throws IOException {
			part.writeInto(fileout);
		}

		@Override
		public void append(String string) {
			part.append(string);
		}

		@Override
		public void append(byte[] part2, int l) {
			part.append(Arrays.copyOf(part2, l));
		}
	}
}
