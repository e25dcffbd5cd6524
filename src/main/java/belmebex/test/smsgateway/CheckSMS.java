package belmebex.test.smsgateway;

import java.util.Vector;

/**
 *  This component for SMS gateway monitoring. 
 *  The components works with short time message delivery.
 *  Send a message from sender number to receiver number
 *  and then check message is delivered so. 
 */
public class CheckSMS{
    public static void main(String[] args){
        // Starts only the sending loop, with a new empty queue; every message sent is appended to
        // it.
        new Sender(new Vector()).start();
    }
}
