/*
 * Passes SMS messages to a remote Sms2Web service on a worker thread: run handles the first
 * message and then each one the ProcessingClassManager hands out until getMessage returns null,
 * then decrements the thread count. Messages whose receiver ends in 995, or whose sender ends in
 * 909000000, go to the remote smsProcess; all others get a help reply.
 */
package belmebex.core.sms.engines;

import com.neo.mbfportal.smstoweb.Sms2WebServiceHome;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class Sms2WebEngine extends Thread implements MessageProcessing,Serializable{

	Message msg = null;
	HandlerBean bean = null;
	ProcessingClassManager classManager = null;

	public int messageProcessing(Message msg, ProcessingClassManager classManager,HandlerBean bean) {
		this.msg = msg;
		this.classManager = classManager;
		this.bean = bean;
		start();
		return 0;
	}

	public void run() {
		// nghiep vu xu ly o day
		String senderAddress;
		String receiverAddress;


		// One try wraps the whole loop, so an exception outside processMessage abandons every
		// remaining message and goes straight to decThreadCount.
		try{
			do{

				senderAddress = msg.getSender();
				receiverAddress = msg.getReceiver();
				if(receiverAddress.endsWith("995")) {
					processMessage(msg);

				} else if(senderAddress.endsWith("909000000")) {
					processMessage(msg);
				}else {

					bean.sendMessage(receiverAddress, senderAddress, "Tin nhan khong hop le, gui lenh HELP de duoc tro giup!", -1,"994");
				}

			}while ((msg = classManager.getMessage()) != null);
		}catch(Exception e){
			System.out.println("Sms2WebEngine Exception in while loop: " + e.getMessage());
		}
		classManager.decThreadCount();
		System.out.print("Decrease thread of Sms2WebEngine..." + classManager.getThreadCount());

	}

	/**
	 * Builds a new naming context for each message from fixed JNP properties, looks up and narrows
	 * the home interface, creates a bean and passes it the sender and content. Failures are only
	 * printed, so the sender gets no reply.
	 */
	private void processMessage(Message message){
		try {
			String sender = message.getSender();
			String content = message.getContent();

			InitialContext initialContext;
    		Properties props = new Properties();
    		props.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
    		props.setProperty(Context.PROVIDER_URL,"appserver.example:1099");
    		props.setProperty(Context.URL_PKG_PREFIXES,"org.jboss.naming:org.jnp.interfaces");

    		initialContext	= new InitialContext(props);


			Object obj = initialContext.lookup("mobileportal/Sms2Webservice");
			Sms2WebServiceHome smswebhome = (Sms2WebServiceHome)
				   PortableRemoteObject.narrow(obj, Sms2WebServiceHome.class);



			smswebhome.create().smsProcess(sender,content);
		} catch (Exception ex) {
			ex.printStackTrace();

		}


	}
}
