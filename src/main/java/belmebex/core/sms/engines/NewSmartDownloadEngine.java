/*
 * Turns a download command into a content send: the command ID picks a service, the domain is a
 * numeric content code, and the value can add a handset type, a recipient number and a text. The
 * content code is offset by handset family and passed with the configured service code to the
 * bean's multi-argument sendMessage. By default the content goes back to the requester from the
 * service number; when the value names a number starting with 84, it goes to that number from the
 * requester. The thread keeps taking messages from the manager until none remain, and each invalid
 * request gets a usage reply.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.utils.Command;

import java.io.Serializable;
import java.util.Vector;

/**
 * SmartDownload engine: sends ringtone, logo, group logo and picture message content.
 */
public class NewSmartDownloadEngine extends Thread implements MessageProcessing, Serializable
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
        while(true)
        {
            // a request that cannot be served leaves this block, not the loop: the next message is still fetched
            request: try
            {
                command = new Command(msg.getContent());
                // Command reports a missing domain as the text "null", meaning no content code was
                // given, so usage help is returned.
                if(command.getDomain().equalsIgnoreCase("null"))
                {
                    bean.sendMessage(msg.getReceiver(), msg.getSender(),"Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong> <so may nguoi nhan> de yeu cau hoac gui content cho nguoi khac", 0, msg.getSender());
                }
                else
                {
                    int id = 0;
                    // Defaults: handset N, content sent back to the requester from the number the
                    // request was addressed to, and empty text.
                    String handsetType = "N";
                    String receiver = msg.getSender();
                    String sender = msg.getReceiver();
                    String text = new String();
                    try
                    {
                        // A non-numeric content code gets an error reply and skips straight to
                        // fetching the next message.
                        id = Integer.parseInt(command.getDomain());
                    }
                    catch (Exception e)
                    {
                        System.out.println("Exception in get contenet ID: " + e);
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),"Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong>", 0, msg.getSender());
                        break request;
                    }
                    // Only the first one or two tokens are inspected; a value of "null" is a
                    // single token and keeps the defaults.
                    String[] values = command.getValue().split(" ");
                    switch(values.length)
                    {
                        // One token is a recipient (an 84 prefix is kept, and 09 gets 84 in front,
                        // so 09… becomes 8409…) or else a handset type.
                        case 1:
                            if(command.getValue().startsWith("84"))
                            {
                                receiver = command.getValue();
                                sender = msg.getSender();
                            }
                            else if(command.getValue().startsWith("09"))
                            {
                                receiver = "84" + command.getValue();
                                sender = msg.getSender();
                            }
                            else if(!command.getValue().equalsIgnoreCase("null"))
                                handsetType = command.getValue();
                            break;
                        // Two tokens: a number then a one-word text, or a handset then a number;
                        // any other pair keeps the defaults.
                        case 2:
                            if(values[0].startsWith("84"))
                            {
                                receiver = values[0];
                                text = values[1];
                                sender = msg.getSender();
                            }
                            else if(values[1].startsWith("84"))
                            {
                                handsetType = values[0];
                                receiver = values[1];
                                sender = msg.getSender();
                            }
                            break;
                        // Three or more tokens: with the number first, the text is everything
                        // after it; with handset then number, the text starts after the second
                        // space. Example: "N 84abc hello there" has spaces at 1 and 7, so the text
                        // is "hello there".
                        default:
                            if(values[0].startsWith("84"))
                            {
                                receiver = values[0];
                                text = command.getValue().substring(command.getValue().indexOf(" ") + 1);
                                sender = msg.getSender();
                            }
                            else if(values[1].startsWith("84"))
                            {
                                handsetType = values[0];
                                receiver = values[1];
                                int i = command.getValue().indexOf(" ");
                                i = command.getValue().indexOf(" ",i+1);
                                text = command.getValue().substring(i+1);
                                sender = msg.getSender();
                            }
                            break;
                    }
                    // The handset family shifts the content code: code 123 becomes 100123 for N or
                    // SA and 200123 for E, S or M; any other type is rejected.
                    if(handsetType.equalsIgnoreCase("N") || handsetType.equalsIgnoreCase("SA"))
                        id += 100000;
                    else
                    if(handsetType.equalsIgnoreCase("E") || handsetType.equalsIgnoreCase("S") || handsetType.equalsIgnoreCase("M"))
                        id += 200000;
                    else
                    {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),"Ma may khong hop le. Ban phai chon: E(Ericson), M(Morotola), S(Siemens), SA(Samsung), N(Nokia)", 0, msg.getSender());
                        break request;
                    }

                    Vector line;
                    // The first two characters of the command ID select the service. Its config
                    // line is read as name,code, so index 1 is the service code, parsed as an int
                    // for the send below.
                    if(command.getCommandID().startsWith("13"))
                        line = bean.configReader.getLine("service-codes","ringtoneService", "name,code");
                    else if(command.getCommandID().startsWith("11"))
                        line = bean.configReader.getLine("service-codes","logoService", "name,code");
                    else if(command.getCommandID().startsWith("12"))
                        line = bean.configReader.getLine("service-codes","grouplogoService", "name,code");
                    else if(command.getCommandID().startsWith("14"))
                        line = bean.configReader.getLine("service-codes","picturemessageService", "name,code");
                    else
                    {
                        bean.sendMessage(msg.getReceiver(), msg.getSender(),"Ma dich vu khong hop le: " + command.getCommandID() + ". Ma lenh phai la TONE, LOGO, GROUP, CARD", 0, msg.getSender());
                        break request;
                    }
                    bean.sendMessage(Integer.parseInt((String)line.get(1)),sender, receiver, id, text, 0, msg.getSender());

                }
            }
            catch (Exception e)
            {
                // Any exception in the request, including a config or parse failure, is printed
                // and answered with a generic retry reply, and the loop carries on.
                System.out.println("Exception in while loop: " + e.getMessage());
                bean.sendMessage(msg.getReceiver(), msg.getSender(),"Hien tai he thong khong thuc hien duoc yeu cau, xin thu lai sau", 0, msg.getSender());
            }

            command = null;
            //Get another message to process
            if((msg = classManager.getMessage()) == null)
            {
                break;
            }
        }
        // Reached only once the manager has no more messages.
        classManager.decThreadCount();
        System.out.print("Decrease thread of SmartDownLoadEngine...");
        System.out.print(classManager.getThreadCount());
    }
}
