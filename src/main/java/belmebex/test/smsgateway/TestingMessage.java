/*
 * Holds one test SMS with its addresses, text, send time, display and alarm texts, and timeout.
 * send opens a TCP socket to the gateway, wraps it in a TCPIPConnection and writes an OLDMessage
 * built from the sender, receiver and text. view and alarm print their text after a timestamp.
 */
package belmebex.test.smsgateway;

import org.smpp.TCPIPConnection;

import belmebex.common.OLDMessage;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestingMessage{
    String id=null;
    String sender=null;
    String receiver=null;
    String message=null;

    long sendtime=0;
    String viewMessage=null;
    String alarmMessage=null;
    int timeout=0;
    
    /**
     * Each instance has its own formatter, so different messages never share one. The pattern
     * prints day-month-year and then 24-hour time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    
    // component's constructor
    public TestingMessage(
        String id, 
        String sender, 
        String receiver,
        String message,
        long sendtime,
        String viewMessage,
        String alarmMessage,
        int timeout    
    ){
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.sendtime = sendtime;
        this.viewMessage = viewMessage;
        this.alarmMessage = alarmMessage;
        this.timeout = timeout;
    }
    
    // Sends the test message to the gateway at host:port.
    public void send(String host, int port){
        // Try-with-resources closes the socket even when building or sending fails. Any exception,
        // such as an unreachable host, is printed and not rethrown, so the caller goes on to view
        // and queue the message anyway.
        try (Socket socket = new Socket(host, port)) {
            TCPIPConnection con = new TCPIPConnection(socket);
            OLDMessage msg = new OLDMessage();
            msg.addServiceCode((byte)0x02);
            msg.addSender(sender);
            msg.addReceiver(receiver);
            msg.addClientId(0);
            msg.addDataId(0);
            msg.addTextMessage(this.message);
            con.send( msg.getByteBuffer() );
            con.close();
        } catch(Exception e){
               System.out.println("Exception in send message: "+e);
        }
    }

    // Prints the view message with a timestamp.
    public void view(){
        System.out.println(sdf.format(new Date())+":"+this.viewMessage);
    }

    // Prints the alarm message with a timestamp.
    public void alarm(){
        System.out.println(sdf.format(new Date())+":"+this.alarmMessage);
    }
}
