/*
 * Remote EJB interface through which clients submit a Message and get back a ResultMessage.
 */
package belmebex.core.sms;

import belmebex.common.Message;
import belmebex.common.ResultMessage;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Handler extends EJBObject{
  ResultMessage processMessage(Message msg) throws java.rmi.RemoteException;
}
