package com.mirilio.melmevan.mail.nil;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Flux d'impression qui ignore tout ce qu'on lui ecrit (mode silencieux des lecteurs de mail).
 */
public class NullPrintStream {

	public static PrintStream nullPrintStream() {
		return new PrintStream(OutputStream.nullOutputStream());
	}
}
