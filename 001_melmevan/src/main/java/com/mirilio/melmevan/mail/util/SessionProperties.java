package com.mirilio.melmevan.mail.util;

import java.util.Properties;

import javax.mail.Session;

/**
 * Vue sur les proprietes d'une session mail. La cle protocolKey (mail.transport.protocol ou
 * mail.store.protocol) donne le protocole ; une cle courte comme "from" se lit alors
 * mail.&lt;protocole&gt;.from, et telle quelle sans protocole.
 */
public class SessionProperties {

	protected final Properties props;
	protected final String protocolKey;

	public SessionProperties(Session session, String protocolKey) {
		this(session.getProperties(), protocolKey);
	}

	protected SessionProperties(Properties props, String protocolKey) {
		this.props = props;
		this.protocolKey = protocolKey;
	}

	public Properties getProperties() {
		return props;
	}

	public String getProtocol() {
		return props.getProperty(protocolKey);
	}

	protected String fullKey(String key) {
		String protocol = getProtocol();
		return protocol == null ? key : "mail." + protocol + "." + key;
	}

	/**
	 * null quand la cle est absente.
	 */
	public String getPropertyValue(String key) {
		return props.getProperty(fullKey(key));
	}

	public String getPropertyValueDef(String key, String def) {
		return props.getProperty(fullKey(key), def);
	}
}
