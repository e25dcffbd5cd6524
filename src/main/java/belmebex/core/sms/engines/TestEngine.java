/*
 * Runs as a worker thread that answers each message with a fixed notice saying it was not valid.
 * messageProcessing starts the thread. run replies, then asks the manager for the next message,
 * and repeats until the manager returns null or an exception occurs. It then lowers the manager's
 * thread count. The reply text and the last sendMessage argument depend on whether the receiver
 * ends in "994".
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;

import java.io.Serializable;

public class TestEngine extends Thread implements MessageProcessing, Serializable {

    Message msg = null;
    HandlerBean bean = null;
    ProcessingClassManager classManager = null;

    public TestEngine() {
    }

    /**
     * Returns 0 at once and leaves the work to this object's own thread; a second call on the same
     * instance makes Thread.start throw.
     */
    public int messageProcessing(Message msg,
            ProcessingClassManager classManager, HandlerBean bean) {
        this.msg = msg;
        this.classManager = classManager;
        this.bean = bean;
        this.start();
        return 0;
    }

    public void run() {
        while (true) {
            try {
				String sender=msg.getSender();
				String receiver=msg.getReceiver();
				if(receiver.endsWith("994"))
				{
                    bean.sendMessage(receiver, sender, "Tin nhan khong hop le!\nCach cai dat GPRS soan tin nhan HELP GPRS.\nCai dat MMS soan tin HELP MMS sau do gui den 994.",-1,"994");

				}
				else
				{
					bean.sendMessage(receiver, sender,
					"Tin nhan khong hop le!\nCach tai noi dung mobifunlive qua 995 soan tin HELP MBL\nCach gui sms toi email soan HELP EML sau do gui den 995",-1,"995");
				}
                msg = classManager.getMessage();
                if (msg == null) {
                    break;
                }
            } catch (Exception e) {
                System.out.println(
                        "TestEngine Exception in while loop: " + e.getMessage());
                break;
            }
        }
        // Reached after both a null message and an exception, so the count drops once per finished
        // thread.
        classManager.decThreadCount();
        System.out.print("Decrease thread of TestEngine..." +
                classManager.getThreadCount());
    }
	
	/**
	 * Splits the content on '#' into one to three parts and drops the first character of the first
	 * part. For "x0912345678#hi" it sends "hi" from the sender to "84912345678". With one part the
	 * whole original content goes back to the sender. Other part counts get an error reply. Empty
	 * content throws on the substring and is only printed.
	 */
	private void processMessage(Message message)
	{
		try
		{
			String from=message.getSender();
			String content = message.getContent();
			String noidung="";
			String to = "";
			if (content != null) 
			{
				String s[] = content.split("#");
				if(s.length==1 || s.length ==2 || s.length==3)
				{
					//neu la tin nhan test quy khach co the gui sms test cho nguoi khac,hoac de nhan sms ve de test
					s[0]=s[0].substring(1,s[0].length());
					if(s.length==1)
					{
						noidung=content;
						to=from;
					}
					else if(s.length==2)
					{
						to=s[0];
						noidung=s[1];
					}
					else if(s.length==3)
					{
						from=s[0];
						to=s[1];
						noidung=s[2];
					}
					// An 8-character number gains the prefix "849", and a leading "09" becomes
					// "849", e.g. "12345678" becomes "84912345678".
					if(to.length()==8)
						to="849"+to;
					if(from.length()==8)
						from="849"+from;
					if(to.startsWith("09"))
						to="84"+to.substring(1,to.length());
					if(from.startsWith("09"))
						from="84"+from.substring(1,from.length());
					bean.sendMessage(from,to,noidung,-1, "994");
				}
				else
					bean.sendMessage(message.getReceiver(), from,"Test: Ma lenh khong hop le!",-1,"994");
			}		
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	
	}
}
