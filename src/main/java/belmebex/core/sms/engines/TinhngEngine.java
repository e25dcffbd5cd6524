/*
 * Runs as a worker thread that forwards each message to a remote service through an AsConnection.
 * For every message it reads the "tinhngAS" config entry, opens a fresh connection, sets the
 * receiver to "vms994" and sends. It stops at a null next message or any exception, then lowers
 * the manager's thread count.
 */
package belmebex.core.sms.engines;

import belmebex.common.Message;
import belmebex.core.sms.HandlerBean;
import belmebex.core.sms.MessageProcessing;
import belmebex.core.sms.ProcessingClassManager;
import belmebex.core.sms.client.AsConnection;

import java.io.Serializable;
import java.util.Vector;

public class TinhngEngine extends Thread implements MessageProcessing,
		Serializable {

	Message msg = null;
	HandlerBean bean = null;
	ProcessingClassManager classManager = null;

	public TinhngEngine() {
	}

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
				// Read by position: elements 1 and 2 are joined with a colon for the first
				// AsConnection argument, and element 0 is the second.
				Vector line = bean.configReader.getLine("session-beans", "tinhngAS", "name,host,port");
				AsConnection con = new AsConnection((String) line.get(1) + ":" + (String) line.get(2),
						(String) line.get(0));
				con.initConnectionToAS();
				msg.setReceiver("vms994");
				con.sendMessageToAS(msg);

				msg = classManager.getMessage();
				if (msg == null) {
					break;
				}
			} catch (Exception e) {
				System.out.println("Exception in while loop: "
						+ e.getMessage());
				break;
			}
		}
		classManager.decThreadCount();
		System.out.print("Decrease thread of tinhngEngine..."
				+ classManager.getThreadCount());
	}
}
