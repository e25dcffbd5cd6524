/*
 * Manages one SMPP session to an SMSC whose connection parameters come from a Properties object.
 * bind opens the connection, sends a bind request and registers a PDUEventListener that calls back
 * into respond, pduEnqueue, logSubmitError and the public enquireLinkNumber. submit builds and
 * sends submit_sm requests, and checkEnquireLink is a keepalive that marks the session down after
 * four unanswered enquire_links. sessionState records whether the session is usable; several
 * methods set it and getState exposes it. Failures are written to the gateway's error log rather
 * than thrown.
 */
package belmebex.gateway.sms.smpp;

import org.smpp.Data;
import org.smpp.Session;
import org.smpp.TCPIPConnection;
import org.smpp.pdu.Address;
import org.smpp.pdu.BindReceiver;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.BindTransmitter;
import org.smpp.pdu.EnquireLink;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;

import belmebex.gateway.sms.SMSGW;
import belmebex.gateway.sms.utils.SMSMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SMPPClient{
	private String name = null;
	private boolean enable = true;
	//connection param
	private String smscHost = null;
	private int smscPort = 0;
	/**
	 * These defaults are replaced in the constructor by the property values, which are null when a
	 * key is absent.
	 */
	private String syncMode = "a";
	private String bindMode = "trsc";
	private byte interfaceVersion = 0x34;
	private String addressRange = null;
	private String systemId = null;
	private String password = null;
	private String systemType = "GEN";
	private int receivedTimeOut = 2000;
	
	private String serviceType = null;
	
	private boolean sessionState = false;//kiem tra xem trang thai ket noi
	
	private PDUEventListener pduListener = null;
	
	/**
	 * Local counter used as the submit_sm sequence number; submit wraps it back to 0 once it
	 * passes 100000.
	 */
	private int sequenceNumber = 0;//khoi tao ban dau =0
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private SMSGW smsgw;
	public Session session = null;
	
	/**
	 * Counts enquire_link requests sent since the last response; it is public so PDUEventListener
	 * can reset it.
	 */
	public int enquireLinkNumber = 0;
	
	public SMPPClient(Properties prop, SMSGW smsgw){
		this.smsgw = smsgw;
		
		name = prop.getProperty("name");
		smscHost = prop.getProperty("smscHost");
		// A missing or non-numeric smscPort, receivedTimeOut or interfaceVersion throws
		// NumberFormatException out of the constructor; interfaceVersion must also fit in a signed
		// byte, so a value such as 200 is rejected.
		smscPort = new Integer(prop.getProperty("smscPort")).intValue();
		syncMode = prop.getProperty("syncMode");
		bindMode = prop.getProperty("bindMode");
		interfaceVersion = new Byte(prop.getProperty("interfaceVersion")).byteValue();
		addressRange = prop.getProperty("addressRange");
		systemId = prop.getProperty("systemId");
		password = prop.getProperty("password");
		systemType = prop.getProperty("systemType");
		receivedTimeOut = new Integer(prop.getProperty("receivedTimeOut")).intValue();

	}
	
	/**
	 * Any existing session is torn down before a new one is bound; sessionState ends true only
	 * when the SMSC answers with ESME_ROK.
	 */
	public void bind() {
		try{
			BindRequest request = null;
			BindResponse response = null;
			try{
				// If unbind or close throws, the old session reference is dropped and binding
				// continues with a new session anyway.
				if(session != null){
					unbind();
					session.close();
					enquireLinkNumber = 0;
				}
			}catch(Exception e){
				System.out.println(sdf.format(new Date()) + ": Exception in close SESSION: " +e);
				session = null;
			}
			
			// Only "trs" and "rc" (ignoring case) pick transmitter or receiver; any other value
			// gets a transceiver bind, and a null bindMode throws, which the outer catch logs as a
			// bind failure.
			if(bindMode.equalsIgnoreCase("trs"))
                request = new BindTransmitter();
            else if(bindMode.equalsIgnoreCase("rc"))
            	request = new BindReceiver();
            else
            	request = new BindTransciever();

			TCPIPConnection connection  = new TCPIPConnection(smscHost, smscPort);		    
			connection.setCommsTimeout(receivedTimeOut);
			session = new Session(connection);
			request.setSystemId(systemId);
			request.setPassword(password);
			request.setSystemType(systemType);
			request.setInterfaceVersion(interfaceVersion);
			request.setAddressRange(addressRange);
			// the password is left out of the log
			System.out.println(sdf.format(new Date()) +": " + name + ": <--Bind request: systemId=" + systemId + " systemType=" + systemType);
			
			// A new listener is made on each bind; passing it to session.bind routes PDUs arriving
			// from the SMSC to its handleEvent.
			pduListener = new PDUEventListener(this);
			
			response = session.bind(request, pduListener);
			// A null response means the SMSC sent no bind response.
			if (response == null) {
				sessionState = false;
				System.out.println(sdf.format(new Date()) +": " + name + ": Bind operation failed. No bind response from SMSC");
			} else {
				System.out.println(sdf.format(new Date()) +": " + name + ": -->Bind response: " +response.debugString());
				if(response.getCommandStatus() == Data.ESME_ROK) sessionState = true;
				else sessionState = false;
			}
		}catch(Exception e){
			System.out.println(sdf.format(new Date()) +": " + name + ": Bind operation exception: " +e);
			smsgw.errLog.writeToLogWithDate(": " + name + ": Bind operation exception: " +e);
			
			sessionState = false;
		}
	}
	
	/**
	 * Returns false only when session.submit throws; an exception while building the request is
	 * logged, and true is still returned.
	 */
	public boolean submit(SMSMessage msg) {
		SubmitSM request = new SubmitSM();
		try{	
			byte esmClass = msg.getEsmClass();
			byte protocolId = 0x00;//protocol id
			byte priorityFlag = Integer.valueOf(1).byteValue();//do uu tien: normal
			byte registeredDelivery = 0x00;
			byte replaceIfPresentFlag = 0x00;
			byte dataCoding = msg.getDataEncoding();
			byte smDefaultMsgId = 0x00;
			
			String scheduleDeliveryTime = "";
			String validityPeriod = ""; //se su dung mac dinh cua SMSC
			
			int source_ton, source_npi, dest_ton, dest_npi;
			source_ton = 1; //thue bao quoc te
			source_npi = 1;	//Flag for the ISDN plan
			dest_ton = 1;
			dest_npi = 1;
			
			Address source_addr = new Address();
			Address dest_addr = new Address();
			
			source_addr.setNpi(Integer.valueOf(source_npi).byteValue());
			source_addr.setTon(Integer.valueOf(source_ton).byteValue());
			source_addr.setAddress(msg.getSender());
			
			dest_addr.setNpi(Integer.valueOf(dest_npi).byteValue());
			dest_addr.setTon(Integer.valueOf(dest_ton).byteValue());
			dest_addr.setAddress(msg.getReceiver());
			
			request.setServiceType(serviceType);
			request.setSourceAddr(source_addr);
			request.setDestAddr(dest_addr);
			request.setReplaceIfPresentFlag(replaceIfPresentFlag);
			// The text is converted to bytes with the ISO-8859-1 charset, so characters outside
			// Latin-1 cannot be carried as-is, whatever dataCoding says.
			request.setShortMessage(msg.getContent(), "ISO8859_1"); //noi dung tin nhan
			request.setScheduleDeliveryTime(scheduleDeliveryTime);
			request.setValidityPeriod(validityPeriod);
			request.setEsmClass(esmClass);
			request.setProtocolId(protocolId);
			request.setPriorityFlag(priorityFlag);
			request.setRegisteredDelivery(registeredDelivery);
			request.setDataCoding(dataCoding);
			request.setSmDefaultMsgId(smDefaultMsgId);
			//assign sequence number
			request.assignSequenceNumber(true);
			request.setSequenceNumber(sequenceNumber);
			
			sequenceNumber ++;
			// Example: a submit numbered 100000 raises the counter to 100001, which is above the
			// limit, so the next submit uses 0 and numbers cycle through 0 to 100000.
			if(sequenceNumber > 100000) {//neu seq # > 100000 lan -> reset lai la 0
				sequenceNumber = 0;
			}
			
			try{
				session.submit(request);
				System.out.println(sdf.format(new Date()) + ": " + name + ": <-- Submit message to SMSC: oa=" + msg.getSender() + " da=" + msg.getReceiver() + " seqNum= " + request.getSequenceNumber());
				smsgw.submitLog.writeToLogWithDate(name + ": oa=" + msg.getSender() + " da=" + msg.getReceiver() + " seqNum= " + request.getSequenceNumber());
				
			}catch(Exception e){
				// A failed send marks the session down through sessionState, so getState reports
				// it as unusable.
				sessionState = false;
				System.out.println(sdf.format(new Date())+ ": " + name + ": submit fail: " + e + ": " + request.debugString());
				smsgw.errLog.writeToLogWithDate(name + ": " + ": submit fail: " + e + ": " + request.debugString());
				return false;
			}
		}catch(Exception e){
			System.out.println(sdf.format(new Date()) + ": " + name + ": submit fail:" + e + ": " + request.debugString());
			smsgw.errLog.writeToLogWithDate(name + ": submit fail: " + e + ": " + request.debugString());
		}
		return true;
	}
	
	/**
	 * Synchronized, so responses sent through this client never interleave with each other or with
	 * the other synchronized state accessors.
	 */
	public synchronized void respond(PDU pdu){
		try{
			// The response is created from the request itself, so it answers that specific PDU.
			Response response = ((Request)pdu).getResponse();
			session.respond(response);
		}catch(Exception e){
			System.out.println(sdf.format(new Date()) + name + ": cannot reponse to SMSC: "+e);
			smsgw.errLog.writeToLogWithDate(name + ": cannot reponse to SMSC: "+e);
			sessionState = false;
		}
	}
	
	public void unbind(){
		try{
			
			System.out.println(sdf.format(new Date())+ " :" + "<-- Go to unbind");
			session.unbind();
		}catch(Exception e){
			System.out.println("Unbind operation failed. "+e);
		}
		// The session counts as down after this call, whether or not the unbind succeeded.
		sessionState = false;
	}
	
	/**
	 * Each call sends one enquire_link and counts it, and the listener zeroes the count when a
	 * response arrives. Example: four calls with no response leave the count at 4, so the fifth
	 * call marks the session down and sends nothing. A successful send sets the state to true even
	 * before any response arrives.
	 */
	public void checkEnquireLink(){
		try{
			if(enquireLinkNumber >= 4){
				sessionState = false;
				// ghi log
				smsgw.errLog.writeToLogWithDate(name+": No enquireLink response for 4 request");
				System.out.println(sdf.format(new Date())+ ": " + name +": EnquireLink fail: Request timeout");
				return;
			}
			EnquireLink request = new EnquireLink();
			session.enquireLink(request);
			enquireLinkNumber++;
			sessionState = true;
		}catch(Exception e){
			System.out.println(sdf.format(new Date())+ ": " + name +": EnquireLink fail: "+e);
			smsgw.errLog.writeToLogWithDate(name+": EnquireLink fail: "+e);
			sessionState = false;
		}
	}

	synchronized public boolean getState(){
		return sessionState;
	}
	
	public String getName(){
		return this.name;
	}
	
	synchronized public void setSmppSessionState(boolean state){
		sessionState = state;
	}
	
	/**
	 * Passes deliver_sm PDUs from the listener to the gateway's queue.
	 */
	public void pduEnqueue(PDU pdu){
		smsgw.pduEnqueue(pdu);
	}
	
	/**
	 * Each message is prefixed with this client's name so entries from several SMSC connections
	 * can be told apart in the shared error log.
	 */
	public void logSubmitError(String message){
		smsgw.errLog.writeToLogWithDate(name+": " + message);
	}
}
