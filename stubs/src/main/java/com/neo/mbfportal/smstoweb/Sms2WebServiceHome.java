/*
 * STAND-IN for the home interface of the SMS to web service.
 */
package com.neo.mbfportal.smstoweb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Sms2WebServiceHome extends EJBHome {
	Sms2WebService create() throws CreateException, RemoteException;
}
