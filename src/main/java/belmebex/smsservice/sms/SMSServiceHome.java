/*
 * EJB home, whose create gives a remote SMSService.
 */
package belmebex.smsservice.sms;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SMSServiceHome extends EJBHome{
	
	public SMSService create() throws CreateException, RemoteException;

}
