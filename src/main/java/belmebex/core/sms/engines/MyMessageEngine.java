/*
 * Forwards the text of each incoming message: when the command domain starts with "849", the value
 * goes to that number; otherwise everything after the first word goes to a fixed number.
 * messageProcessing starts the thread, and run keeps taking messages from the manager until it
 * returns null, then decrements the thread count.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;

/**
 * Engine that forwards message text to a fixed or requested receiver.
 */
public class MyMessageEngine extends Thread implements MessageProcessing, Serializable
{
    Command command;
    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;
    public int messageProcessing(Message msg, ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        this.start();
        return 0;
    }
    public void run()
    {
        //Receive all messages from classManager
        do
        {
            try
            {
                // The do-while handles the first message before any null check on the manager.
                command = new Command(msg.getContent());
                String receiver = "84900000002";// Hardcode
                String message = "Test cai nao";// Hardcode
            	if(command.getDomain().startsWith("849")) {
            		receiver = command.getDomain();
                    message = command.getValue();
            	} else {
                    // With no space, indexOf gives -1, so the whole content is sent.
                    message = msg.getContent().substring(msg.getContent().indexOf(" ")+1);
            	}
                
                // The sender is the first three characters of the incoming receiver followed by a
                // fixed number.
                bean.sendMessage(msg.getReceiver().substring(0,3) + "84900000003", receiver, message, -1, "84900000003");
            }
            catch (Exception e)
            {
                System.out.println("Exception in while loop: " + e);
            }

            //Get another message to process
            msg = classManager.getMessage();
        }
        while(msg != null);
        classManager.decThreadCount();
        System.out.print("Decrease thread of BC...");
        System.out.print(classManager.getThreadCount());
    }




}
