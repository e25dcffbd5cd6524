/*
 * Receives PDUs from the SMSC session and reacts by type. Each incoming request is answered
 * through the owning SMPPClient, and deliver_sm requests are also queued to the gateway. For
 * responses, a failed submit is logged, an enquire_link response resets the client's keepalive
 * counter, and an unbind response is printed. Exceptions are caught and printed, so a bad PDU does
 * not escape the listener.
 */
package belmebex.gateway.sms.smpp;

import org.smpp.Data;
import org.smpp.ReceivedPDUEvent;
import org.smpp.ServerPDUEvent;
import org.smpp.ServerPDUEventListener;
import org.smpp.SmppObject;
import org.smpp.pdu.Address;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.PDU;
import org.smpp.pdu.SubmitSMResp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PDUEventListener extends SmppObject implements ServerPDUEventListener {
	SMPPClient smppClient; 
	private SimpleDateFormat sdfDateTime = new SimpleDateFormat("HH:mm:ss");
	
	public PDUEventListener(SMPPClient smppClient){
		this.smppClient = smppClient;
		System.out.println(sdfDateTime.format(new Date()) + ": PDUListenner started");
	}
	
	public void handleEvent(ServerPDUEvent event){
		try {
			// The cast assumes the event is a ReceivedPDUEvent; any other event type throws
			// ClassCastException, which is caught below.
			PDU pdu = ((ReceivedPDUEvent)event).getPDU();
			process(pdu);
		}catch(Exception e){
			System.out.println("Exception in handle PDU from SMSC: "+e);
		} 
	}
	
	void process(PDU pdu){
		try{
			if(pdu.isRequest()){//neu la PDU request thi tra loi lai
				// The response goes out before queuing, so the SMSC is answered even if the later
				// enqueue throws.
				smppClient.respond(pdu);//response
				if(pdu.getCommandId() == Data.DELIVER_SM) {//enque DELIVER_SM
					DeliverSM deliver = (DeliverSM) pdu;
					Address dest = deliver.getDestAddr();
					deliver.setDestAddr(dest.getAddress());
					smppClient.pduEnqueue(deliver);
				}
			}else{
				if(pdu.getCommandId() == Data.SUBMIT_SM_RESP) {
					SubmitSMResp submitResp = (SubmitSMResp) pdu;
					// A non-zero command status means the SMSC rejected the submit; the sequence
					// number and message id are logged so the failure can be matched against the
					// submit log.
					if(submitResp.getCommandStatus() != 0){//submit loi
						System.out.println(sdfDateTime.format(new Date()) + ": "+ smppClient.getName() + ": --> Submit error: " + submitResp.getCommandStatus());
						smppClient.logSubmitError("Submit error: status= "+submitResp.getCommandStatus() + " seqNum= "+submitResp.getSequenceNumber() + " msgId= "+ submitResp.getMessageId());
					}
					
				}else if(pdu.getCommandId() == Data.ENQUIRE_LINK_RESP) {
					// Zeroing this tells checkEnquireLink the link is alive; without responses the
					// counter climbs to 4 and the session is marked down.
					smppClient.enquireLinkNumber = 0;
				}else if(pdu.getCommandId() == Data.UNBIND_RESP) {
					System.out.println(sdfDateTime.format(new Date()) + " : Unbind successfully"); 
				}
			}
		}catch(Exception  e){
			System.out.println("Exception in process PDU: "+e);
			smppClient.logSubmitError("Exception in process PDU: "+e);
		}
	}
}
