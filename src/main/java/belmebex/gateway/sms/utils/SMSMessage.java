/*
 * Adds SMPP esm_class and data_coding bytes to the shared Message, defaulting to 3 and 0, and
 * converts it to and from an org.smpp ByteBuffer. getByteBuffer writes sender, receiver and
 * content, each as an int length followed by ISO-8859-1 text, then the two bytes. setSMSMessage
 * reads them back in exactly that order, so any change to one method must be mirrored in the
 * other.
 */
package belmebex.gateway.sms.utils;

import org.smpp.util.ByteBuffer;

import belmebex.common.Message;

public class SMSMessage extends Message{
	String smppConnectionName;
	byte esmClass = 3;
	byte dataCoding = 0;

	public SMSMessage(){
		super();
	}
	public SMSMessage(String sender, String receiver, String content,byte esmClass,byte dataCoding ){
		super(sender,receiver, content);
		this.esmClass=esmClass;
		this.dataCoding=dataCoding;
	}
	public SMSMessage(String sender, String receiver, String content){
		super(sender,receiver, content);
		this.esmClass=3;
		this.dataCoding =0;
	}
	public void setSender(String sender){
		this.sender =sender;
	}
	public void setReceiver(String receiver){
		this.receiver =receiver;
	}
	public void setContent(String content){
		this.content =content;
	}
	public void setEsmClass(byte esmClass){
		this.esmClass =esmClass;
	}
	public void setDataEncoding(byte dataCoding){
		this.dataCoding =dataCoding;		
	}
	/**
	 * Overwrites this object's fields in place and returns false on a short or malformed buffer;
	 * fields read before the failure keep their new values.
	 */
	public boolean setSMSMessage(ByteBuffer bb){
		try{
			int len = bb.removeInt();
			sender = bb.removeString(len,"ISO8859_1");
			len = bb.removeInt();
			receiver = bb.removeString(len,"ISO8859_1");
			len = bb.removeInt();
			content = bb.removeString(len,"ISO8859_1");
			esmClass = bb.removeByte();
			dataCoding = bb.removeByte();
			return true;
		}catch(Exception e){
			System.out.println("Exception in setting message from ByteBuffer: "+e);
			return false;
		}
	}
	public String getSender(){
		return this.sender;
	}
	public String getReceiver(){
		return this.receiver;		
	}
	public String getContent(){
		return this.content;
	}
	public byte getEsmClass(){
		return this.esmClass;
	}
	public byte getDataEncoding(){
		return this.dataCoding;
	}
	public String getString(){
        return this.sender+","+this.receiver+","+this.content+","+String.valueOf(this.esmClass)+","+String.valueOf(this.dataCoding);
	}
	public ByteBuffer getByteBuffer(){
		try{
			ByteBuffer result = new ByteBuffer();
			// The prefix is the String's char count, which equals the written byte count because
			// ISO-8859-1 uses one byte per character.
			result.appendInt(sender.length());
			result.appendString(sender,"ISO8859_1");
			result.appendInt(receiver.length());
			result.appendString(receiver,"ISO8859_1");
			result.appendInt(content.length());
			result.appendString(content,"ISO8859_1");
			result.appendByte(esmClass);
			result.appendByte(dataCoding);
			return result;
		}catch (Exception e){
			System.out.println("Exception in getByteBuffer: "+e);
			// A null sender, receiver or content throws on length() and lands here, so callers get
			// null instead of a buffer.
			return null;
		}		
	}
	public static void main (String[] args){

			SMSMessage sm = new SMSMessage("995","84900000001","Test thu cai nao");

			// A round trip into the same object: the printed line should read the constructor's
			// three strings followed by 3 and 0.
			sm.setSMSMessage(sm.getByteBuffer());
			System.out.println(sm.getString());
			
	}
}
