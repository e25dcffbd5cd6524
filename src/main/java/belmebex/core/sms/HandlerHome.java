/*
 * EJB home interface whose create call returns a remote Handler.
 */
package belmebex.core.sms;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HandlerHome extends EJBHome{
  Handler create() throws CreateException, RemoteException;	
}
