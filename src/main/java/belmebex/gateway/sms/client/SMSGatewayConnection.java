/*
 * Sends one SMS per call over a fresh TCP connection to the configured host and port: connect
 * opens the socket and wraps it in an SMPP library connection, then sendMessage writes the
 * message's byte buffer and closes the connection. Connection and send failures are printed and
 * swallowed, so callers get no signal of success.
 */
package belmebex.gateway.sms.client;

import org.smpp.TCPIPConnection;

import belmebex.gateway.sms.utils.SMSMessage;

import java.io.DataOutputStream;
import java.net.Socket;

public class SMSGatewayConnection {
	String host = null;
	int port = 0;	
	DataOutputStream output;
	TCPIPConnection con;
	
	public SMSGatewayConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Returns false instead of throwing, so sendMessage skips sending when the socket cannot be
	 * opened.
	 */
	boolean connect() {
		try {
			Socket socket = new Socket(this.host, this.port);
			con = new TCPIPConnection(socket);
			return true;
		}catch(Exception e) {
			System.out.println("Exception in connecting to SMSGW: " + e);
			return false;
		}		
	}
	
	public void sendMessage(SMSMessage msg) {
		if(!connect()) return;
		try {
			con.send(msg.getByteBuffer());			
			con.close();
		}catch(Exception e) {
			System.out.println("Exception in sending message to SMSGW: "+e);
		}
	}
	
	public void sendMessage(String sender, String receiver, String content) {
		SMSMessage msg = new SMSMessage(sender, receiver, content);
		sendMessage(msg);
	}
	
	/**
	 * Builds an SMSMessage that carries the given esm class and data coding, then goes through the
	 * same connect-send-close path.
	 */
	public void sendMessage(String sender, String receiver, String content, byte esmClass, byte dataCoding, int clientId) {
		SMSMessage msg = new SMSMessage(sender, receiver, content, esmClass, dataCoding);
		sendMessage(msg);
	}
	
	public static void main(String[] args) {
		
	}
}
