/*
 * STAND-IN for the remote interface of the MobiList service (not served by any
 * registry); MobiListBean does its part.
 */
package com.mbf.mobilelist.ejb;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

public interface MobiList extends EJBObject {
	int createGroup(String groupName, String owner) throws RemoteException;
	int createGroup(String groupName, String owner, String mobiles) throws RemoteException;
	int addMobileToGroup(String groupName, String mobiles, String owner) throws RemoteException;
	boolean groupIsExist(String groupName, String owner) throws RemoteException;
	int deleteGroup(String groupName, String owner) throws RemoteException;
	int removeMobileFromGroup(String mobile, String owner, String groupName) throws RemoteException;
	ArrayList getMobileOfGroup(String groupName, String owner) throws RemoteException;
	ArrayList getAllGroup(String owner) throws RemoteException;
	String getMobileNumber(String text) throws RemoteException;
}
