/*
 * Contract for the classes the bean loads by name for each message.
 */
package belmebex.smsservice.sms;

import belmebex.smsservice.utils.SMSServiceMessage;

public interface MessageProcessing{
		
	public int messageProcessing(SMSServiceMessage msg, SMSServiceBean bean);

}
