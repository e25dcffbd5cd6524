/*
 * STAND-IN for the remote interface of the prepaid IN gateway (not served by
 * any registry); PrepaidInfoBean does its part.
 */
package vms.ingate;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface PrepaidInfo extends EJBObject {
	ResponseInfo setHomezone(String msisdn, boolean register, String zone) throws RemoteException;
}
