/*
 * A low-priority thread that forwards messages taken from getNextMessageToAS over a single
 * AsConnection. The constructor opens that connection, so it is already up before run starts
 * polling. A false return from sendMessageToAS hands the message back through addASMessage, waits
 * ten seconds and reconnects. An exception is logged, followed by the same wait and reconnect. An
 * empty queue means a two-second sleep.
 */
package belmebex.gateway.sms.utils;

import belmebex.common.Message;
import belmebex.core.sms.client.AsConnection;
import belmebex.gateway.sms.SMSGW;

import java.text.SimpleDateFormat;

public class SendMessageToAS extends Thread {
	private AsConnection connection2As = null;
	private SMSGW smsgw;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	public SendMessageToAS(String asHost, String asName, SMSGW smsgw) {
		System.out.println("asHost:" + asHost);
		System.out.println("asName:" + asName);
		this.setPriority(Thread.MIN_PRIORITY);
		this.connection2As = new AsConnection(asHost, asName);
		this.connection2As.initConnectionToAS();
		this.smsgw = smsgw;
		System.out.println(sdf.format(new java.util.Date())
				+ ": Thread send message to As started");
	}

	public void run() {
		Message m;
		while (true) {
			try {

				while ((m = smsgw.getNextMessageToAS()) != null) {
					if (connection2As.sendMessageToAS(m)) {
						Thread.sleep(10);
					} else {
						System.out.println(sdf.format(new java.util.Date())
								+ ": Cannot send message to AS, try to reconnect");
						smsgw.errLog
								.writeToLogWithDate("smppgw:506:Cannot send message to AS");
						// Puts the unsent message back through addASMessage, the method
						// PDUProcessor uses for new incoming messages.
						smsgw.addASMessage(m);
						Thread.sleep(10000);
						connection2As.initConnectionToAS();
					}
				}
				Thread.sleep(2000);
			} catch (Exception e) {
				System.out.println(sdf.format(new java.util.Date())
						+ ": Exception in send message to AS: " + e);
				System.out.println(sdf.format(new java.util.Date())
						+ ": Try to reconnect AS");
				smsgw.errLog
						.writeToLogWithDate("smppgw:507:Exception in send message to AS:"
								+ e);
				// Interruption of this wait is ignored, so the reconnect below always runs.
				try {
					Thread.sleep(10000);
				} catch (Exception ex) {
				}
				// Only the false-return path above hands the message back; when an exception is
				// thrown mid-send, the current message is not passed to addASMessage.
				connection2As.initConnectionToAS();
			}
		}
	}
}
