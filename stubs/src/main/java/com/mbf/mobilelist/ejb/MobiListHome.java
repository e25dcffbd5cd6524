/*
 * STAND-IN for the home interface of the MobiList service.
 */
package com.mbf.mobilelist.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MobiListHome extends EJBHome {
	MobiList create() throws CreateException, RemoteException;
}
