/*
 * Repeatedly sends a test SMS for each service row in config.xml and adds each sent TestingMessage
 * to the queue given to the constructor. CheckSMS starts one of these with a new empty Vector.
 * Each pass reads a row into the instance fields, sends the message to the row's gateway and
 * prints its view text. It then sleeps 300000 ms, which is five minutes.
 */
package belmebex.test.smsgateway;

import belmebex.common.XMLReader;

import java.util.Date;
import java.util.Vector;

public class Sender extends Thread{
    // Message queue for sending message from end point
    Vector queueSend;
    
    // configuration reader
    XMLReader reader;
    
    // test items.
    Vector listService;
    String name;
    String sender;
    String receiver;
    String message;
    long sendtime;
    String viewMessage;
    String alarmMessage;
    int timeout;
    String host;
    int port;
    
    // component's constructor
    public Sender(Vector queueSend){
        super();
        this.queueSend = queueSend;
        reader = new XMLReader("config.xml");
        listService = reader.getMatrix("daily", "service", 
                    "name,sender,receiver,message,viewMessage,alarmMessage,timeout,host,port");
        
    }
    
    
    // Message sender at interval.
    public void run(){
        while(true){
            try {
            for(int i = 0; i < listService.size(); i++){
                Vector line = (Vector)this.listService.get(i);
                
                name = (String)line.get(0);
                sender = (String)line.get(1);
                receiver = (String)line.get(2);
                message = (String)line.get(3);
                // The time is read per row, just before the message is built, so later rows in a
                // pass get later send times.
                sendtime = new Date().getTime();
                viewMessage = (String)line.get(4);
                alarmMessage = (String)line.get(5);
                timeout = Integer.parseInt((String)line.get(6));
                host = (String)line.get(7);
                port = Integer.parseInt((String)line.get(8));
                
                TestingMessage msg = new TestingMessage(
                    name, sender, receiver, message, sendtime, viewMessage, alarmMessage, timeout);

                msg.send(host, port);
                msg.view();
                this.queueSend.add(msg);
            
            }
            } catch(Exception e){
               System.out.println("Exception in service checking loop: "+e);
            }
            // the pause also after a failed pass: no services sent again at once
            try {
               // An InterruptedException during the pause is swallowed, so an interrupt does not
               // stop this thread and the next pass simply starts.
               Thread.sleep(300000L);
            } catch(InterruptedException e){
            }
        }
    }
}
