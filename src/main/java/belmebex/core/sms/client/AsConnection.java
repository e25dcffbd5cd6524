/*
 * Looks up the Handler bean's home through JNP naming at the lookup URL, creates one remote
 * Handler, and forwards each message to it. initConnectionToAS has to succeed before
 * sendMessageToAS is useful; a failed connect leaves handler null, so a later send fails inside
 * its try and returns false rather than throwing.
 */
package belmebex.core.sms.client;

import belmebex.common.Message;
import belmebex.core.sms.Handler;
import belmebex.core.sms.HandlerHome;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * AsConnection
 * <p>- Hands messages to the Handler bean of an application server</p>
 */
public class AsConnection {
	String lookup = null;
	String handlerBeanName = null;
	Handler handler = null;

	public AsConnection(String lookup, String handlerBeanName) {
		this.lookup = lookup;
		this.handlerBeanName = handlerBeanName;
	}

	public boolean initConnectionToAS() {
		try {
			Properties p = new Properties();
			p.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
			p.setProperty("java.naming.provider.url", lookup);
			p.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
			InitialContext context = new InitialContext(p);
			Object ref = context.lookup(handlerBeanName);
			HandlerHome home = (HandlerHome) PortableRemoteObject.narrow(ref, HandlerHome.class);
			handler = home.create();
			return true;
		} catch (Exception e) {
			System.out.println("Exception in connecting to AS " + lookup + ": " + e);
			// Clears any handler left from an earlier successful connect, so a failed reconnect
			// does not keep using the old remote object.
			handler = null;
			return false;
		}
	}

	/**
	 * Returns false on any exception, including the null handler left by a failed connect; nothing
	 * reconnects here.
	 */
	public boolean sendMessageToAS(Message msg) {
		try {
			handler.processMessage(msg);
			return true;
		} catch (Exception e) {
			System.out.println("Exception in sending message to AS: " + e);
			return false;
		}
	}
}
