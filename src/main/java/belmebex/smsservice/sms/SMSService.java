/*
 * Remote interface for handing a message to the session bean, which returns a result.
 */
package belmebex.smsservice.sms;

import belmebex.common.ResultMessage;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SMSService extends EJBObject {	
	
	public ResultMessage sendMessage(SMSServiceMessage msg) throws RemoteException;
	
}
