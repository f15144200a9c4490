/*
 * Holds the string keys of the mail server configuration and the name of the CSV file that goes
 * with them. It also defines two enums: one gives mail protocols with their default ports, the
 * other gives session open modes. MAIL_PROTOCOL stores each protocol's lowercase name and one or
 * more port strings. getDefProtocol searches those ports to choose a protocol, and
 * getSecureProtocol maps a plain protocol constant to its secure one. No state is kept apart from
 * these static members.
 */
package melmevan.constant;

public class IConfigMail {
    
    public static final String CSV_CONFIG_SERVER = "configServer.csv";

    public static final String CONFIG_MAIL_MODE       = "mode";
    public static final String CONFIG_MAIL_PROTOCOL   = "protocol";
    public static final String CONFIG_MAIL_FROM       = "from";
    public static final String CONFIG_MAIL_REPLACE    = "replace";
    public static final String CONFIG_MAIL_PROP_PWD   = "mail.password";
    public static final String CONFIG_MAIL_SMTP_HOST  = "smtp.host";
    public static final String CONFIG_MAIL_POP3_HOST  = "pop3.host";
    public static final String CONFIG_MAIL_IMAP_HOST  = "imap.host";
    public static final String CONFIG_MAIL_SMTP_PORT  = "smtp.port";
    public static final String CONFIG_MAIL_POP3_PORT  = "pop3.port";
    public static final String CONFIG_MAIL_IMAP_PORT  = "imap.port";

    public static final String CONFIG_MAIL_CONNECT_TIMEOUT= "connectiontimeout";
        public static final String CONFIG_MAIL_TIMEOUT    = "timeout";

        public static final String CONFIG_MAIL_PORT       = "port";
        public static final String CONFIG_MAIL_AUTH       = "auth";
        public static final String CONFIG_MAIL_HOST       = "host";
        public static final String CONFIG_MAIL_USER       = "user";
        public static final String CONFIG_MAIL_ENCR       = "encr";
        public static final String CONFIG_MAIL_SSL        = "ssl.enable";
        public static final String CONFIG_MAIL_TLS        = "starttls.enable";
        public static final String CONFIG_MAIL_SOCKET_PORT= "socketFactory.port";

        /**
         * Prefixes of grouped option names, matching the leading part of keys such as ssl.enable,
         * starttls.enable and socketFactory.port.
         */
        public static String[] TEMPL_GROUPNAMES = new String[] { "ssl", "starttls", "socketFactory", "sasl", "auth" };
        
        /**
         * Keys that make up one mail configuration block, 13 in all; replace, mail.password and
         * the per-protocol host and port keys are not in it, only the generic host and port keys.
         */
        public static final String[] BLOC_CONFIG_MAIL =
                new String[] {
                CONFIG_MAIL_MODE, CONFIG_MAIL_PROTOCOL, CONFIG_MAIL_FROM,
                CONFIG_MAIL_TIMEOUT, CONFIG_MAIL_CONNECT_TIMEOUT, CONFIG_MAIL_PORT, CONFIG_MAIL_USER,
                CONFIG_MAIL_HOST, CONFIG_MAIL_AUTH, CONFIG_MAIL_ENCR, 
                CONFIG_MAIL_SSL, CONFIG_MAIL_TLS, CONFIG_MAIL_SOCKET_PORT
 };
        
        public enum MAIL_PROTOCOL {
            SMTP ("smtp","25", "587"),
            SMTPS("smtps","465"),
            POP3 ( "pop3", "110"),
            POP3S("pop3s", "995"),
            IMAP( "imap", "143"),
            IMAPS("imaps", "993");
            
            String protocol;
            /**
             * Ports are kept as strings, so lookups compare text rather than numbers; SMTP is the
             * only constant with two ports.
             */
            String[] ports;
            
            private MAIL_PROTOCOL(String protocol, String... ports){
                this.protocol=protocol;
                this.ports=ports;
            }
            
            @Override
            public String toString(){
                return protocol ;
            }
            
            /**
             * Scans the constants in declaration order and returns the name of the first whose
             * port list contains portNumber by exact string equality: "587" gives "smtp" and "993"
             * gives "imaps", while "8025", " 25" with a space, or null all fall through to def.
             */
            public static String getDefProtocol(String portNumber, String def){

                for(MAIL_PROTOCOL mailproto : MAIL_PROTOCOL.values()){
                    for(String port:mailproto.ports){
                        if(port.equals(portNumber)){
                            return mailproto.protocol;
                        }
                    }
                }
            return def;
            }
            
            public static String getSecureProtocol(String proto){
                try{
                    MAIL_PROTOCOL mailproto;
                    // valueOf matches the constant name, so input must be upper case like "SMTP",
                    // which yields "smtps"; the lowercase "smtp" that toString returns, or null,
                    // throws here, is caught below and leaves proto as passed.
                    mailproto = MAIL_PROTOCOL.valueOf(proto);
                    switch(mailproto){
                        case SMTP: proto=MAIL_PROTOCOL.SMTPS.toString();
                        break;
                        case POP3: proto=MAIL_PROTOCOL.POP3S.toString();
                        break;
                        case IMAP: proto=MAIL_PROTOCOL.IMAPS.toString();
                        break;
                        // Secure constants keep proto as given, so the input "SMTPS" comes back as
                        // "SMTPS", not the lowercase "smtps".
                        default:
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return proto;
            }
        }
        
        /**
         * Open modes whose toString yields "transport" for ENVOI and "store" for RECEPTION.
         */
        public enum SESSION_OPENMODE{
            ENVOI    ("transport"),
            RECEPTION("store")
            ;
            private String mode;
            private SESSION_OPENMODE(String mode){ 
                this.mode =mode;
            }
            @Override
            public String toString(){
                return mode;
            }
        }
}
