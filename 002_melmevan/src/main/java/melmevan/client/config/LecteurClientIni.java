/*
 * A configuration holder whose fields are filled from an INI file through the BindingIni
 * annotations. It holds two client sections, "modSSV" and "client", plus an array built from every
 * section whose name matches "lecteur%". getClient picks between the two client sections. Each
 * ModuleLecteur describes one reader: the address, port and reader number of a server.
 */
package melmevan.client.config;

import melmevan.filemanager.annotation.BindingIni;
import melmevan.filemanager.annotation.Context;
import melmevan.filemanager.annotation.DefaultValue;
import melmevan.filemanager.annotation.MutatorService;
import melmevan.structure.SectionClient;
import melmevan.util.InetAdressMutator;

import java.net.InetAddress;

public class LecteurClientIni {
	@BindingIni(value = "modSSV", type = BindingIni.Category.SECTION)
	private SectionClient clientModSSV;

	@BindingIni(value = "client", type = BindingIni.Category.SECTION)
	private SectionClient clientMelmevan;

	@BindingIni(value = "lecteur%", type = BindingIni.Category.SECTION, isarray = true)
	public ModuleLecteur[] lecteur;

	public SectionClient getClient() {
		// Needs clientModSSV to be bound. Its section is used only when its name is exactly
		// "modSSV"; otherwise the "client" section is returned.
		return "modSSV".equals(clientModSSV.getName()) ? clientModSSV : clientMelmevan;
	}

	public static class ModuleLecteur {
		@Context
		public String name = "0";

		/**
		 * The "adress" key is bound twice: here it is converted to an InetAddress by
		 * InetAdressMutator, and below it is kept as the raw text. Both default to 127.0.0.1.
		 */
		@BindingIni("adress")
		@DefaultValue("127.0.0.1")
		@MutatorService(InetAdressMutator.class)
		public InetAddress adressesrv;

		@BindingIni(value = "adress", readOnly = true)
		@DefaultValue("127.0.0.1")
		public String adresseStr;

		@BindingIni("port")
		public int port;

		@BindingIni("lecteur")
		@DefaultValue("1")
		public int lecteur;

		@Override
		public String toString() {
			return new StringBuilder("Client [name=").append(name).append(", adressesrv=").append(adressesrv).append(", port=")
					.append(port).append(", lecteur=").append(lecteur).append("]").toString();
		}
	}

	public final ModuleLecteur[] getLecteur() {
		return lecteur;
	}

	public boolean isClientLecteur() {
		// Needs lecteur to be bound, even if empty; true as soon as one reader section exists.
		if (lecteur.length > 0) {
			return true;
		}
		return false;
	}
}
