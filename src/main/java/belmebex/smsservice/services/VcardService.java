/*
 * Sends a vCard message's content unchanged to the SMS gateway on a thread of its own. run opens a
 * database connection and statement, sends, then closes them, and a failure in one step is logged
 * without stopping the next.
 */
package belmebex.smsservice.services;

import belmebex.smsservice.sms.MessageProcessing;
import belmebex.smsservice.sms.SMSServiceBean;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class VcardService extends Thread implements MessageProcessing, Serializable{
	
	Connection connection;
	Statement stmt;
	ResultSet rs;
	
	SMSServiceMessage msg = null;
	SMSServiceBean bean = null;
	
	/**
	*      Constructor
	*/ 	
	public VcardService(){
		
	}

	/**
	 * Returns 0 as soon as the thread starts, before anything is sent, so a later send failure
	 * never reaches the caller.
	 */
	public int messageProcessing(SMSServiceMessage msg, SMSServiceBean bean){
			this.msg = msg;
			this.bean = bean;
			start();
			return 0;					
	}
	
	/* 	
	*      Sends the vcard content to the SMS gateway
	*/
	public void run(){
		try{
			connection	= bean.umsDataSource.getConnection();
			stmt 		= connection.createStatement();
		}catch(SQLException e){
			System.out.println("Exception in getConnection from SmartDownLoadEngine: "+e.getMessage());
		}
		try{
			bean.sendMessage2SmsGW(msg.getSender(), msg.getReceiver(), msg.getContent(),(byte)0X40,(byte)0xF5);
		}catch(Exception e){System.out.println("Exception in while loop: "+e.getMessage());}	
		try{
			stmt.close();
			connection.close();
		}catch(SQLException e){System.out.println("Exception in close Connection from SmartDownLoadEngine: "+e.getMessage());}
	}//end thread
}
