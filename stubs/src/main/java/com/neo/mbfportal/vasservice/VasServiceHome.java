/*
 * STAND-IN for the home interface of the content provider's EMS service.
 */
package com.neo.mbfportal.vasservice;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface VasServiceHome extends EJBHome {
	VasService create() throws CreateException, RemoteException;
}
