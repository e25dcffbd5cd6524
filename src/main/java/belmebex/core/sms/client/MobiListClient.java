/*
 * Wraps a remote MobiList session bean. createConnection looks up its home at host:port through
 * JNP naming and creates one remote object, and each group method then passes its arguments
 * straight through to it. createConnection must return true first; until then remote is null and
 * any group call throws a NullPointerException. Remote failures reach the caller as
 * RemoteException, while createConnection catches everything, prints it and returns false.
 */
package belmebex.core.sms.client;

import com.mbf.mobilelist.ejb.MobiList;
import com.mbf.mobilelist.ejb.MobiListHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * MobiListClient
 * <p>- Client of the MobiList service, which keeps the subscribers' groups</p>
 */
public class MobiListClient {
	String host;
	int port;
	String jndiName;
	MobiList remote = null;

	public MobiListClient(String host, int port, String jndiName) {
		this.host = host;
		this.port = port;
		this.jndiName = jndiName;
	}

	public boolean createConnection() {
		try {
			Properties p = new Properties();
			p.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
			// The provider URL is built from host and port; for example, host "localhost" and port
			// 1099 give "localhost:1099".
			p.setProperty("java.naming.provider.url", host + ":" + port);
			p.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
			Object ref = new InitialContext(p).lookup(jndiName);
			MobiListHome home = (MobiListHome) PortableRemoteObject.narrow(ref, MobiListHome.class);
			remote = home.create();
			return true;
		} catch (Exception e) {
			System.out.println("Exception in connecting to MobiList: " + e);
			return false;
		}
	}

	public int createGroup(String groupName, String owner) throws RemoteException {
		return remote.createGroup(groupName, owner);
	}

	public int createGroup(String groupName, String owner, String mobiles) throws RemoteException {
		return remote.createGroup(groupName, owner, mobiles);
	}

	/**
	 * The argument order differs between these methods. addMobileToGroup takes group, mobiles,
	 * owner, while removeMobileFromGroup takes mobile, owner, group, and each passes them on
	 * unchanged.
	 */
	public int addMobileToGroup(String groupName, String mobiles, String owner) throws RemoteException {
		return remote.addMobileToGroup(groupName, mobiles, owner);
	}

	public boolean groupIsExist(String groupName, String owner) throws RemoteException {
		return remote.groupIsExist(groupName, owner);
	}

	public int deleteGroup(String groupName, String owner) throws RemoteException {
		return remote.deleteGroup(groupName, owner);
	}

	public int removeMobileFromGroup(String mobile, String owner, String groupName) throws RemoteException {
		return remote.removeMobileFromGroup(mobile, owner, groupName);
	}

	public ArrayList getMobileOfGroup(String groupName, String owner) throws RemoteException {
		return remote.getMobileOfGroup(groupName, owner);
	}

	public ArrayList getAllGroup(String owner) throws RemoteException {
		return remote.getAllGroup(owner);
	}

	public String getMobileNumber(String text) throws RemoteException {
		return remote.getMobileNumber(text);
	}
}
