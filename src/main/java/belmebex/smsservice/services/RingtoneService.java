package belmebex.smsservice.services;

import org.smpp.util.ByteBuffer;

import belmebex.smsservice.sms.MessageProcessing;
import belmebex.smsservice.sms.SMSServiceBean;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One instance handles one message on its own thread and keeps that message's state in fields. A
 * Thread can be started only once, so each message needs a new instance.
 */
public class RingtoneService extends Thread implements MessageProcessing, Serializable{
	Connection connection;
	Statement stmt;
	ResultSet rs;
	SMSServiceMessage msg = null;
	SMSServiceBean bean = null;
	
	/**
	*      Constructor
	*/ 	
	public RingtoneService(){

	}

	/**
	 * Returns 0 as soon as the thread starts. The send happens later, so 0 says nothing about
	 * delivery.
	 */
	public int messageProcessing(SMSServiceMessage msg, SMSServiceBean bean){
			this.msg = msg;
			this.bean = bean;
			start();
			return 0;									
	}	
	/* 	
	*      Loads the ringtone content and sends it to the SMS gateway.
	*      Data ids from 200000 are sent as EMS, lower ids as Nokia Smart Messaging.
	*/	
	public void run(){
		try{
			// The statement opened here is what selectContent queries, so it must exist before
			// processing starts.
			connection	= bean.umsDataSource.getConnection();
			stmt 		= connection.createStatement();
		}catch(SQLException e){
			System.out.println("Exception in getConnection from SmartDownLoadEngine: "+e.getMessage());
		}
		try{
			if (msg.getDataId()>=200000) processEmsMessage();
			else processSmartMessage();
		}catch(Exception e){System.out.println("Exception in while loop: "+e.getMessage());}	
		// Closed only after processing, because the content query runs on this statement.
		try{
			stmt.close();
			connection.close();
		}catch(SQLException e){System.out.println("Exception in close Connection from SmartDownLoadEngine: "+e.getMessage());}
	}//end thread
	/**
	 * Ids from 200000 read VMS2_ITEM1 with access number id-200000. Lower ids read VMS2_ITEM with
	 * access number id-100000. For example, both 200015 and 100015 give access number 15.
	 */
	public String selectContent(int serviceCode, int id){
		String query = "";
		if (id>=200000)
			query = "Select content from VMS2_ITEM1 where media_id='1' and access_number="+String.valueOf(id-200000);
		else
			query = "Select content from VMS2_ITEM where media_id='1' and access_number="+String.valueOf(id-100000);
		String strContent = null;
		try{
			rs = stmt.executeQuery(query);
			// If several rows match, the last row's content is kept. No row, or a failed query,
			// returns null.
			while (rs.next()){
				strContent = rs.getString("content");
			}
		}catch(Exception e){
			System.out.println("Get content error. "+e.toString());
		}
		return strContent;
	}	
	
	/*
	*	Sends the tone with a port addressing header, split into 128 byte segments if too long
	*/
	public boolean processSmartMessage(){
		String shortMessage = null;
		ByteBuffer header, message = new ByteBuffer();
		try{
			ByteBuffer toneData = new ByteBuffer();
			toneData.appendString(selectContent(msg.getServiceCode(),msg.getDataId()),"ISO8859_1");
			int len = toneData.length(); int totalsegments = 0;
			// A single message is a 7 byte header plus the tone, and 7 + 133 = 140 bytes, the most
			// one short message holds.
			if (len>133){//more than 1 sms 
				message.appendByte((byte)0X30);
				message.appendBuffer(toneData);				
				header = new ByteBuffer();
				// 0x0B = 11 counts the 6 bytes of the port element and the 5 bytes of the
				// concatenation element. With this length byte the header is 12 bytes, so 12 + 128
				// data = 140 per segment.
				header.appendByte((byte)0X0B);//header length
				header.appendByte((byte)0X05);
				header.appendByte((byte)0X04);
				header.appendShort(((short)0X1581));
				header.appendShort(((short)0X0000));
				// the segments carry the message: the tone behind its 0x30 byte
				if (message.length()%128==0)
					totalsegments = message.length()/128;
				else totalsegments = (message.length()/128) + 1;
				// one reference for all the segments of the message
				int ref = bean.nextSarMsgRefNum();
				for (int i=0;i<totalsegments;i++){
					ByteBuffer tmp = new ByteBuffer();
					tmp.appendBuffer(header);
					tmp.appendByte((byte)0);	// concatenation information element
					tmp.appendByte((byte)3);	// information element length
					// The cast keeps the low 8 bits, so a reference of 128 goes out as 0x80.
					tmp.appendByte((byte)ref);
					// The segment count must fit in one byte.
					tmp.appendByte((byte)totalsegments);	//dem` cac doan tin theo` sau
					tmp.appendByte((byte)(i+1));	//dem` doan tin
					// removeBytes takes from the front, so message shrinks on each pass. For
					// example, 300 bytes go out as 128, 128 and 44, with totalsegments = 3.
					if (message.length()>=128){
						tmp.appendBuffer(message.removeBytes(128));
					}
					else tmp.appendBuffer(message);
					// ISO8859_1 maps each byte 0-255 to one char and back, so the binary header
					// survives the String.
					shortMessage = new String(tmp.getBuffer(),"ISO8859_1");
					// esm class 0x40 sets the SMPP flag that says a user data header is present.
					// Data coding 0xF5 selects 8-bit data.
					bean.sendMessage2SmsGW(msg.getSender(), msg.getReceiver(), shortMessage, (byte)0X40, (byte)0XF5);				   	
				}
			}
			else{//less than 1 sms
				message.appendBuffer(toneData);
				header = new ByteBuffer();
				// 0x06 counts the port element: 05, 04 and two 2-byte values.
				header.appendByte((byte)0X06);//header length
				header.appendByte((byte)0X05);
				header.appendByte((byte)0X04);
				header.appendShort(((short)0X1581));
				header.appendShort(((short)0X0000));
				ByteBuffer tmp = new ByteBuffer();
				tmp.appendBuffer(header);				
				tmp.appendBuffer(message);
				shortMessage = new String(tmp.getBuffer(),"ISO8859_1");
				bean.sendMessage2SmsGW(msg.getSender(), msg.getReceiver(), shortMessage, (byte)0X40, (byte)0xF5);
			}
			return true;			    
		}catch(Exception e){
			System.out.println("Ringtone process exception: "+e);
			return false;
		}
	}

	/*
	*	Sends the tone in information element 0x0C, split into 128 byte segments if too long
	*/
	public boolean processEmsMessage(){
		String shortMessage = null;
		ByteBuffer header, message = new ByteBuffer();
		//toneData content is ISO8859_1 text
		try {
			ByteBuffer toneData = new ByteBuffer();
			toneData.appendString(selectContent(msg.getServiceCode(), msg.getDataId()), "ISO8859_1");
	        int len = toneData.length(); int totalsegments = 0;
	        if (len > 128) {
	            if (len % 128 == 0)
	            	totalsegments = len / 128;
	            else
	            	totalsegments = (len / 128) + 1;
	            // one reference for all the segments of the message
	            int ref = bean.nextSarMsgRefNum();
	            for (int i = 0; i < totalsegments; i++) {
	                header = new ByteBuffer();
	                header.appendByte((byte) 0); // concatenation information element
	                header.appendByte((byte) 0x03); // information element length
	                header.appendByte((byte) ref);
	                header.appendByte((byte) totalsegments); //dem` cac doan tin theo` sau
	                header.appendByte((byte) (i + 1)); //dem` doan tin
	                header.appendByte((byte) 0X0C); //Information Element Identifier(0x0C)
	                // max 128(0x80) bytes toneData
					if (toneData.length() > 128) {
						// 0x81 = 129 counts the leading 0 byte plus the 128 tone bytes.
						header.appendByte((byte) 0X81); //Length
						header.appendByte((byte) 0); //Must be 0
						header.appendBuffer(toneData.removeBytes(128));
					} else {
						// The length counts the leading 0 byte plus the remaining tone bytes.
						header.appendByte((byte) (toneData.length() + 1)); //Length
						header.appendByte((byte) 0); //Must be 0
						header.appendBuffer(toneData);
					}
					message = new ByteBuffer();
					// The length byte counts everything after itself. For a full segment that is 5
					// + 3 + 128 = 136, so the segment is 137 bytes.
					message.appendByte((byte) (header.length()));//header length
					message.appendBuffer(header);
					System.out.println(message.getHexDump());  
					shortMessage = new String(message.getBuffer(), "ISO8859_1");
	                bean.sendMessage2SmsGW(msg.getSender(), msg.getReceiver(), shortMessage, (byte) 0X40, (byte) 0xF5);
	            }//end for
	        }//end if
			else {
	            //Header contant only 1 short message
				header = new ByteBuffer();
				header.appendByte((byte) 0X0C);//Information Element Identifier(0x0C)
				// A tone of at most 128 bytes makes this at most 129.
				header.appendByte((byte) (toneData.length() + 1));//Length
				header.appendByte((byte) 0); //Must be 0
				header.appendBuffer(toneData);
				message = new ByteBuffer();
				message.appendByte((byte) (header.length()));//header length
				message.appendBuffer(header);
				System.out.println(message.getHexDump());  
				shortMessage = new String(message.getBuffer(), "ISO8859_1");
				bean.sendMessage2SmsGW(msg.getSender(), msg.getReceiver(), shortMessage, (byte) 0X40, (byte) 0xF5);
			}
			return true;			    
		}catch(Exception e) {
			System.out.println("Ringtone process exception: " + e);
			return false;
		}	//end try catch
								
	}
}
