/*
 * STAND-IN for the remote interface of the SMS to web service (not served by
 * any registry); Sms2WebServiceBean does its part.
 */
package com.neo.mbfportal.smstoweb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Sms2WebService extends EJBObject {
	void smsProcess(String sender, String content) throws RemoteException;
}
