/*
 * Collects the string keys of a mail configuration and some log and CSV file names. Two enums go
 * with them: MAIL_PROTOCOL maps protocol names to their usual ports and to their secure variants,
 * and SESSION_OPENMODE gives a text name for sending and receiving sessions.
 */
package melmevan.monitor.mail.constante;

public class IConfigMail {
	public static final String CSV_CONFIG_SERVER = "configServer.csv";
	
	// ##### Donnée dans la configuration ######
		/**
		 * Mode envoi reception => mode=envoi mode=reception
		 */
		public static final String CONFIG_MAIL_MODE = "mode";//$NON-NLS-1$
		
		/**
		 * Protocol smtp,pop3,imap
		 */
		public static final String CONFIG_MAIL_PROTOCOL = "protocol";//$NON-NLS-1$
		
		public static final String CONFIG_MAIL_FROM = "from";//$NON-NLS-1$
		
		public static final String REPLACE_MAIL_LOG_ERR = "replacemail_err.log";//$NON-NLS-1$
		
		public static final String BATCH_MAIL_LOG_ERR = "batchmail_err.log";//$NON-NLS-1$
		
		

		/**
		 * Enumeration des protocol possible
		 */
		public enum MAIL_PROTOCOL {
			/**
			 * SMTP is the only protocol with two ports, so both "25" and "587" resolve to smtp.
			 */
			SMTP("smtp", "25","587"), SMTPS("smtps", "465"), POP3("pop3", "110"), 
			POP3S("pop3s", "995"),
			IMAP("imap", "143"),
			IMAPS("imaps", "993")
			;

			String protocol;
			String[]ports;

			MAIL_PROTOCOL(String protocol,String...ports) {
				this.protocol = protocol;
				this.ports=ports;
			}

			public String toString() {
				return protocol;
			}
			
			/**
			 * Scans protocols in declaration order and returns the lower-case name of the first
			 * one listing port. For example, "465" gives "smtps" and "993" gives "imaps". An
			 * unlisted port or null returns def.
			 */
			public static String getDefProtocol(String port,String def){
				for(MAIL_PROTOCOL mailproto:MAIL_PROTOCOL.values()){
					for(String port2:mailproto.ports){
						if(port2.equals(port)){
							return mailproto.protocol;
						}
					}
				}
				
				return def;
			}
			
			
			/**
			 * valueOf expects the constant name, so "IMAP" gives "imaps", while "imap" throws, is
			 * printed and comes back unchanged. Names that are already secure, such as "SMTPS",
			 * and null are also returned as given.
			 */
			public static String getSecureProtocol(String proto){
				try{
				MAIL_PROTOCOL mailproto=MAIL_PROTOCOL.valueOf(proto);

				switch(mailproto){
				
				case SMTP:
					proto=SMTPS.toString();
					break;
				case POP3:
					proto=POP3S.toString();
					break;
				case IMAP:
					proto=IMAPS.toString();
					break;
				default:
					break;
				}
				}catch(Exception o){
					o.printStackTrace();
				}
				
				return proto;
			}
			
		}

		public static final String CONFIG_MAIL_REPLACE = "replace";//$NON-NLS-1$		
		public static final String CONFIG_MAIL_ENCR = "encr";//$NON-NLS-1$
		public final static String CONFIG_MAIL_PROP_PWD = "mail.password";//$NON-NLS-1$
		
		/*
		 * Configuration des envois et reception sesion
		 */
		public static final String CONFIG_MAIL_CONNECT_TIMEOUT = "connectiontimeout";//$NON-NLS-1$
		public static final String CONFIG_MAIL_TIMEOUT = "timeout";//$NON-NLS-1$
		public static final String CONFIG_MAIL_PORT = "port";//$NON-NLS-1$
		public static final String CONFIG_MAIL_AUTH = "auth";//$NON-NLS-1$
		public static final String CONFIG_MAIL_HOST = "host";//$NON-NLS-1$
		
		public static final String CONFIG_MAIL_USER = "user";//$NON-NLS-1$
		public static final String CONFIG_MAIL_SMTP_HOST = "smtp.host";//$NON-NLS-1$
		public static final String CONFIG_MAIL_POP3_HOST = "pop3.host";//$NON-NLS-1$
		public static final String CONFIG_MAIL_IMAP_HOST = "imap.host";//$NON-NLS-1$
		
		public static final String CONFIG_MAIL_SMTP_PORT = "smtp.port";//$NON-NLS-1$
		public static final String CONFIG_MAIL_POP3_PORT = "pop3.port";//$NON-NLS-1$
		public static final String CONFIG_MAIL_IMAP_PORT = "imap.port";//$NON-NLS-1$
		
		
		public static final String CONFIG_MAIL_SSL = "ssl.enable";//$NON-NLS-1$
		public static final String CONFIG_MAIL_TLS = "starttls.enable";//$NON-NLS-1$
		
		public static final String CONFIG_MAIL_SOCKET_PORT = "socketFactory.port";//$NON-NLS-1$
	
		/**
		 * Groups thirteen keys. The per-protocol host and port keys, replace and mail.password are
		 * not in it.
		 */
		public static final String[] BLOC_CONFIG_MAIL = { CONFIG_MAIL_MODE, CONFIG_MAIL_PROTOCOL, CONFIG_MAIL_FROM,
				CONFIG_MAIL_TIMEOUT, CONFIG_MAIL_CONNECT_TIMEOUT, CONFIG_MAIL_PORT, CONFIG_MAIL_USER, CONFIG_MAIL_HOST,
				CONFIG_MAIL_AUTH, CONFIG_MAIL_ENCR, CONFIG_MAIL_SSL, CONFIG_MAIL_TLS,
				CONFIG_MAIL_SOCKET_PORT};
		
	
		
		public enum SESSION_OPENMODE{
			ENVOI("transport"),
			RECEPTION("store"); //$NON-NLS-1$ //$NON-NLS-2$
			
			private String mode;
			
			private SESSION_OPENMODE(String mode){
				this.mode=mode;
			}

			@Override
			public String toString() {
				return mode;
			}
			
			
		}

}
