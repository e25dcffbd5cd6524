package belmebex.smsservice.services;

import belmebex.smsservice.sms.MessageProcessing;
import belmebex.smsservice.sms.SMSServiceBean;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;

/**
 * One instance per message, started once. The send runs on its own thread after messageProcessing
 * has returned 0.
 */
public class ShortMessageService extends Thread implements MessageProcessing, Serializable{

	SMSServiceMessage msg = null;
	SMSServiceBean bean = null;
	
	/**
	*      Constructor
	*/ 	
	public ShortMessageService(){
	
	}

	public int messageProcessing(SMSServiceMessage msg, SMSServiceBean bean){
		this.msg = msg;
		this.bean = bean;
		start();
		return 0;
	}
	
	/* 	
	*      Sends the message content as a plain short message to the SMS gateway
	*/
	public void run(){
		
		try{
			// This form sets no esm class or data coding of its own.
			bean.sendMessage2SmsGW(msg.getSender(),msg.getReceiver(),msg.getContent());
		}
		catch(Exception e){
			System.out.println("Exception in while loop: "+e);
		}	
	}//end thread	

}
