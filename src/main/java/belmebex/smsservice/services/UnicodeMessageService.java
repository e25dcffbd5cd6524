/*
 * Sends a message's content as UTF-16 bytes to the SMS gateway on a thread of its own.
 * messageProcessing stores the message and bean and then starts the thread, and run encodes and
 * sends the content; as a Thread, each instance can be started only once.
 */
package belmebex.smsservice.services;

import org.smpp.util.ByteBuffer;

import belmebex.smsservice.sms.MessageProcessing;
import belmebex.smsservice.sms.SMSServiceBean;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;

public class UnicodeMessageService extends Thread implements MessageProcessing, Serializable{
	
	SMSServiceMessage msg = null;
	SMSServiceBean bean = null;
	
	/**
	*      Constructor
	*/
	public UnicodeMessageService(){
		
	}
	
	public int messageProcessing(SMSServiceMessage msg, SMSServiceBean bean){
		this.msg = msg;
		this.bean = bean;
		start();
		return 0;
	}
	/* 	
	*      Sends the message content UTF-16 encoded to the SMS gateway
	*/
	public void run(){
		try{
			ByteBuffer buffer = new ByteBuffer();
			buffer.appendString(msg.getContent(),"UTF-16"); //remove UTF-16-Header 
			// Java's "UTF-16" encoder puts a two-byte byte order mark first, so "Hi" becomes FE FF
			// 00 48 00 69; dropping two bytes leaves 00 48 00 69.
			buffer.removeBytes(2);
			// ISO8859_1 maps each byte to one char, so the four bytes reach the gateway unchanged
			// as a four-char string.
			bean.sendMessage2SmsGW(msg.getSender(),msg.getReceiver(),buffer.removeString(buffer.length(),"ISO8859_1"),(byte)3,(byte)8);
		}
		catch(Exception e){
			System.out.println("Exception in while loop: "+e);
		}	
	}//end thread

}
