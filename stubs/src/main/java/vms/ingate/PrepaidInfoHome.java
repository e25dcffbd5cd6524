/*
 * STAND-IN for the home interface of the prepaid IN gateway.
 */
package vms.ingate;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PrepaidInfoHome extends EJBHome {
	PrepaidInfo create() throws CreateException, RemoteException;
}
