/*
 * STAND-IN for the remote interface of the content provider's EMS service
 * (not served by any registry); VasServiceBean does its part.
 */
package com.neo.mbfportal.vasservice;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface VasService extends EJBObject {
	boolean sendEms(int emsId, String sender, String receiver, String serviceId, String message, String content) throws RemoteException;
}
