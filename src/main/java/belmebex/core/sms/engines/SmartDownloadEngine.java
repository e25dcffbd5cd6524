/*
 * Handles ringtone, logo and picture-message download requests on a worker thread: run processes
 * the first message and then each one from the ProcessingClassManager until getMessage returns
 * null, then decrements the thread count. Command splits each content into a command id, a numeric
 * content id and a value. The value picks the recipient, phone type and text to forward. The type
 * offsets the content id into a service id, the command id picks a service-codes line from the
 * bean's config reader, and both go to the send call.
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
 * SMS message processing class: SmartDownload.
 *
 */
public class SmartDownloadEngine extends Thread implements  MessageProcessing,Serializable{

	Command command;
	Message msg = null;
	HandlerBean bean = null;
	ProcessingClassManager classManager = null;

	/**
	 * Stores the inputs for run and starts the thread; one call per instance, since a thread
	 * starts only once.
	 */
	public int messageProcessing(Message msg, ProcessingClassManager classManager,HandlerBean bean) {
		this.msg = msg;
		this.classManager = classManager;
		this.bean = bean;
		start();
		return 0;
	}

	public void run() {
		String contentID = null;
		String[] messagepieces = null;
		/*
		 * format: <content id> <didong> hoac <content id> <hang didong>
		 * <didong>
		 */
		do {
			try {
				command = new Command(msg.getContent());
				// Command yields the literal "null" when no content id was sent; continue here
				// goes to the loop test and fetches the next message.
				if(command.getDomain().equalsIgnoreCase("null")) // contentID is null
 {
					bean.sendMessage(msg.getReceiver(), msg.getSender(), "Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong> <so may nguoi nhan> de yeu cau hoac gui content cho nguoi khac",0,msg.getSender());
					continue;
				}
				// Defaults are type N, delivery back to the requester, sent from the address the
				// request came in on, and no text.
				int serviceID = 0;
				String serviceType = "N";
				String receivedTerminal = msg.getSender();
				String senderTerminal = msg.getReceiver();
				String messageToSend = new String();
				contentID = command.getDomain();
				try {
					serviceID = Integer.parseInt(contentID);
				} catch (Exception e) {
					System.out.println("Exception in get contenet ID: " + e);
					bean.sendMessage(msg.getReceiver(), msg.getSender(), "Ma content khong hop le. Gui mot tin nhan co noi dung:<ma content> <ma may di dong> hoac <ma content> <ma may di dong>", 0,msg.getSender());
					continue;
				}
		    	messagepieces = command.getValue().split(" ");
		    	switch(messagepieces.length) {
		    		case 1: // chi gui ma may
		    				if(command.getValue().startsWith("84")){
		    					receivedTerminal = command.getValue();
		    					senderTerminal = msg.getSender();
		    				}
		    				else if(command.getValue().startsWith("09")) {
		    					// A value starting with 09 is prefixed with 84; when the content
		    					// goes to someone else, the requester becomes the sender terminal.
		    					receivedTerminal = "84" +command.getValue();
		    					senderTerminal = msg.getSender();
		    				}else if(!command.getValue().equalsIgnoreCase("null"))
		    				{
		    					// Any other single word except the literal "null" becomes the
		    					// phone type and is checked below.
		    					serviceType = command.getValue();
		    				}
		    				break;
		    		case 2:
		    				// Two words are either a recipient plus one word of text, or a type
		    				// followed by a recipient; if neither starts with 84, the defaults
		    				// stay.
		    				if(messagepieces[0].startsWith("84")) {	// gui dich vu cho nguoi khac
		    					receivedTerminal = messagepieces[0];
		    					messageToSend = messagepieces[1];
		    					senderTerminal = msg.getSender();
		    				}else if(messagepieces[1].startsWith("84")){	// chon dich vu
		    					serviceType = messagepieces[0];
		    					receivedTerminal = messagepieces[1];
		    					senderTerminal = msg.getSender();

		    				}

		    				break;


		    		default:// length > 2
		    				if(messagepieces[0].startsWith("84")) { // gui cho nguoi khac
		    					 receivedTerminal = messagepieces[0];
		    					 // With three or more words, the text is everything after the
		    					 // first space, or after the second when a type comes first: "S
		    					 // 84901 hi there" gives type S, recipient 84901 and text "hi
		    					 // there".
		    					 messageToSend = command.getValue().substring(command.getValue().indexOf(" ")+1);
		    					 senderTerminal = msg.getSender();
		    				}else if (messagepieces[1].startsWith("84")) {	// gui cho nguoi khac va chon dich vu
		    					serviceType = messagepieces[0];
		    					receivedTerminal = messagepieces[1];
		    					int x = command.getValue().indexOf(" ");
		    					x = command.getValue().indexOf(" ",x+1);
		    					 messageToSend = command.getValue().substring(x+1);
		    					 senderTerminal = msg.getSender();
		    				}
		    				break;
		    	}// end of switch.
				// Types N and SA add 100000 to the content id, and E, S and M add 200000, ignoring
				// case; id 15 with type S becomes 200015. Any other type is refused.
				if (!serviceType.equalsIgnoreCase("N") && !serviceType.equalsIgnoreCase("SA")) {
					if (serviceType.equalsIgnoreCase("E") || serviceType.equalsIgnoreCase("S") || serviceType.equalsIgnoreCase("M")) {
							serviceID = serviceID + 200000;
					} else{
						bean.sendMessage(msg.getReceiver(), msg.getSender(), "Ma may khong hop le. Ban phai chon: E(Ericson), M(Morotola), S(Siemens), SA(Samsung), N(Nokia)",0,msg.getSender());
						continue;
					}
				}
				else
					serviceID = serviceID + 100000;

				// service code line for the command
				Vector row;
				if (command.getCommandID().equalsIgnoreCase("TONE")) {
					// Field 1 of the chosen name,code line is parsed as the integer service code
					// passed to the send call below.
					row = bean.configReader.getLine("service-codes","ringtoneService", "name,code");
				} else if (command.getCommandID().equalsIgnoreCase("LOGO")) {
					row = bean.configReader.getLine("service-codes","logoService", "name,code");
				} else if (command.getCommandID().equalsIgnoreCase("GROUP")) {
					row = bean.configReader.getLine("service-codes","grouplogoService",  "name,code");
				} else if (command.getCommandID().equalsIgnoreCase("CARD")) {
					row = bean.configReader.getLine("service-codes","picturemessageService",  "name,code");
				} else {
					bean.sendMessage(msg.getReceiver(), msg.getSender(), "Ma dich vu khong hop le: " + command.getCommandID() + ". Ma lenh phai la TONE, LOGO, GROUP, CARD", 0,msg.getSender());
					continue;
				}
				// Send via SMSC commands.

				bean.sendMessage(Integer.parseInt((String) row.get(1)), senderTerminal,receivedTerminal, serviceID, messageToSend,0, msg.getSender());
			} catch (Exception e) {
				// Any exception while handling one message brings a generic reply, and the loop
				// continues with the next message.
				System.out.println("Exception in while loop: " + e.getMessage());
				bean.sendMessage(msg.getReceiver(), msg.getSender(),"Hien tai he thong khong thuc hien duoc yeu cau, xin thu lai sau",0,msg.getSender());
			}
			command = null;

		}while((msg=classManager.getMessage()) != null);
		classManager.decThreadCount();
		System.out.print("Decrease thread of SmartDownLoadEngine..." + classManager.getThreadCount());
	}
}
