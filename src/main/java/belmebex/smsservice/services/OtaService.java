/*
 * Forwards the incoming message's content unchanged from sender to receiver on its own thread,
 * started by messageProcessing; no database lookup or header building happens here.
 */
package belmebex.smsservice.services;

import belmebex.smsservice.sms.MessageProcessing;
import belmebex.smsservice.sms.SMSServiceBean;
import belmebex.smsservice.utils.SMSServiceMessage;

import java.io.Serializable;

public class OtaService extends Thread implements MessageProcessing,Serializable {
    SMSServiceMessage msg=null;
    SMSServiceBean bean=null;

    /** Creates a new instance of OtaService */
    public OtaService() {
    }

    /**
     * Returns 0 straight away. A Thread starts only once, so each instance sends one message.
     */
    public int messageProcessing(SMSServiceMessage msg,SMSServiceBean bean){
        //initializng all properties of this class
        this.msg=msg;
        this.bean=bean;
        start();
        return 0;
    }

    public void run()
    {
        try{
            bean.sendMessage2SmsGW(msg.getSender(), msg.getReceiver(),msg.getContent(),(byte)0x40,(byte)0xf5);
        }catch(Exception e) {System.out.println("Exception in while loop: "+e.getMessage());}
        
    }

}
