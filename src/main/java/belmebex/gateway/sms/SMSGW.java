/*
 * Runs the SMS gateway as threads that meet in three synchronized FIFO queues on this object:
 * delivered PDUs, messages bound for the AS, and messages bound for the SMSC. The constructor
 * reads the log files, the listening port and one SMPPClient per smpp connection entry from the
 * XML config. run then starts the client manager, the PDU processor and the two senders, and
 * itself accepts one socket per message from the AS. Each get method returns null on an empty
 * queue instead of blocking.
 */
package belmebex.gateway.sms;

import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.PDU;
import org.smpp.util.ByteBuffer;

import belmebex.common.LogMessage;
import belmebex.common.Message;
import belmebex.common.XMLReader;
import belmebex.gateway.sms.smpp.SMPPClient;
import belmebex.gateway.sms.utils.PDUProcessor;
import belmebex.gateway.sms.utils.SMSMessage;
import belmebex.gateway.sms.utils.SendMessageToAS;
import belmebex.gateway.sms.utils.SendMessageToSMSC;
import belmebex.gateway.sms.utils.SmppClientManager;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * SMSGW
 * <p>- The SMS gateway: binds to the SMSC by SMPP, hands the messages that
 * subscribers send to the Handler bean of the AS, and submits to the SMSC the
 * messages that the AS sends to its port</p>
 */
public class SMSGW extends Thread {
	public LogMessage errLog;
	public LogMessage submitLog;
	public LogMessage deliveredLog;
	public LogMessage deliveredReportLog;
	public String debug;
	public XMLReader configReader;
	public int time2CheckEnquireLink;

	private TreeMap smppClientTree = new TreeMap();
	private LinkedList pduQueue = new LinkedList();
	private LinkedList asQueue = new LinkedList();
	private LinkedList smscQueue = new LinkedList();
	private int port;

	public SMSGW(String configFile) {
		configReader = new XMLReader(configFile);
		// getLine gives null when the entry is absent, so a config without this log line fails
		// here with a NullPointerException. An attribute that is missing from the entry gives an
		// empty string.
		Vector log = configReader.getLine("setting", "log", "toSmscLog,fromSmscLog,errorLog,deliveredReportLog");
		submitLog = new LogMessage((String) log.get(0), "txt");
		deliveredLog = new LogMessage((String) log.get(1), "txt");
		errLog = new LogMessage((String) log.get(2), "txt");
		deliveredReportLog = new LogMessage((String) log.get(3), "txt");
		Vector gw = configReader.getLine("setting", "gateway", "port,time2CheckEnquireLink,debug");
		// A port or interval that is not numeric throws NumberFormatException out of the
		// constructor.
		port = Integer.parseInt((String) gw.get(0));
		time2CheckEnquireLink = Integer.parseInt((String) gw.get(1));
		debug = (String) gw.get(2);

		String keys = "name,smscHost,smscPort,syncMode,bindMode,interfaceVersion,addressRange,systemId,password,systemType,receivedTimeOut";
		String[] names = keys.split(",");
		Vector connections = configReader.getMatrix("smpp", "connection", keys);
		for (int i = 0; i < connections.size(); i++) {
			Vector line = (Vector) connections.get(i);
			Properties prop = new Properties();
			for (int j = 0; j < names.length; j++) {
				// The keys and the row values share one order, so names[j] labels line.get(j). For
				// example, the first attribute value becomes property "name", which also keys the
				// client map.
				prop.setProperty(names[j], (String) line.get(j));
			}
			smppClientTree.put(prop.getProperty("name"), new SMPPClient(prop, this));
		}
	}

	/** Starts the parts of the gateway, then takes the messages of the AS */
	public void run() {
		new SmppClientManager(smppClientTree, this).start();
		new PDUProcessor(this).start();
		new SendMessageToSMSC(smppClientTree, this).start();
		Vector as = configReader.getLine("as", "handler", "host,name");
		new SendMessageToAS((String) as.get(0), (String) as.get(1), this).start();
		try {
			ServerSocket server = new ServerSocket(port);
			System.out.println("SMSGW listens for the AS on port " + port);
			while (true) {
				Socket socket = server.accept();
				try {
					InputStream in = socket.getInputStream();
					ByteBuffer bb = new ByteBuffer();
					byte[] data = new byte[4096];
					int n;
					// Reads until the AS closes its side, so each connection is taken as one
					// message. Chunks of up to 4096 bytes are copied into the buffer.
					while ((n = in.read(data)) > 0) {
						byte[] read = new byte[n];
						System.arraycopy(data, 0, read, 0, n);
						bb.appendBytes(read);
					}
					SMSMessage msg = new SMSMessage();
					// Messages that setSMSMessage rejects are dropped without a log entry.
					if (msg.setSMSMessage(bb)) addSmscMessage(msg);
				} catch (Exception e) {
					errLog.writeToLogWithDate("Exception in reading message from AS: " + e);
				}
				// The socket is closed even after a read error, but an exception from close itself
				// ends the listener loop below.
				socket.close();
			}
		} catch (Exception e) {
			System.out.println("Exception in SMSGW listener: " + e);
			errLog.writeToLogWithDate("Exception in SMSGW listener: " + e);
		}
	}

	public synchronized void pduEnqueue(PDU pdu) {
		pduQueue.addLast(pdu);
	}

	public synchronized DeliverSM getNextPdu() {
		return pduQueue.isEmpty() ? null : (DeliverSM) pduQueue.removeFirst();
	}

	public synchronized void addASMessage(Message msg) {
		asQueue.addLast(msg);
	}

	public synchronized Message getNextMessageToAS() {
		return asQueue.isEmpty() ? null : (Message) asQueue.removeFirst();
	}

	public synchronized void addSmscMessage(SMSMessage msg) {
		smscQueue.addLast(msg);
	}

	public synchronized SMSMessage getNextMessageToSMSC() {
		return smscQueue.isEmpty() ? null : (SMSMessage) smscQueue.removeFirst();
	}

	public static void main(String[] args) {
		new SMSGW(args.length > 0 ? args[0] : "etc/smsgw.xml").start();
	}
}
