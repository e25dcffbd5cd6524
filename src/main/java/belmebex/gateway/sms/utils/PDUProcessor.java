/*
 * Runs as a low-priority background thread that takes deliver_sm PDUs from the gateway and sorts
 * each one into a delivery receipt or an incoming message. Receipts are only logged. Every other
 * PDU becomes a Message that is handed on through addASMessage and written to deliveredLog. When
 * getNextPdu returns null the loop sleeps two seconds and polls again. Any exception is logged to
 * errLog and polling continues.
 */
package belmebex.gateway.sms.utils;

import org.smpp.Data;
import org.smpp.pdu.DeliverSM;

import belmebex.common.Message;
import belmebex.gateway.sms.SMSGW;

import java.text.SimpleDateFormat;

public class PDUProcessor extends java.lang.Thread{
	SMSGW smsgw;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	public PDUProcessor(SMSGW smsgw){
		this.setPriority(Thread.MIN_PRIORITY);
		this.smsgw = smsgw;
		System.out.println(sdf.format(new java.util.Date())+": PDUProcessor started");
	}
	public void run(){
		DeliverSM pdu = null;
		Message m;
		while (true){
			try{
				while ((pdu = smsgw.getNextPdu()) != null) {
					// esm_class bit 0x04 marks an SMSC delivery receipt
					if ( (pdu.getEsmClass() & Data.SM_SMSC_DLV_RCPT_TYPE) == Data.SM_SMSC_DLV_RCPT_TYPE ){
						smsgw.deliveredReportLog.writeToLogWithDate(pdu.getShortMessage());
						if (smsgw.debug.equalsIgnoreCase("true")) {
							
							System.out.println(sdf.format(new java.util.Date())+": --> Delivered report: "+pdu.getShortMessage());
						}

					}else{
						System.out.println(sdf.format(new java.util.Date())+": --> Delivered data: oa= "+pdu.getSourceAddr().getAddress()+" da= "+pdu.getDestAddr().getAddress()+" msg= "+pdu.getShortMessage("ISO8859_1"));
						// The payload is decoded as ISO-8859-1, the same charset as the console
						// line above, so the logged and forwarded text match.
						m = new Message(pdu.getSourceAddr().getAddress(),pdu.getDestAddr().getAddress(),pdu.getShortMessage("ISO8859_1"));
						smsgw.addASMessage(m);
						smsgw.deliveredLog.writeToLogWithDate(m.toString());
						// Only forwarded messages get this 10 ms pause; receipts are drained
						// without one.
						Thread.sleep(10);
					}
				}
				Thread.sleep(2000);	
			}catch(Exception e){
				// The exception ends the current drain pass, and the outer while restarts polling
				// after logging.
				System.out.println("Exception in process PDU: "+e);
				smsgw.errLog.writeToLogWithDate("smppgw:505:Exception in process PDU: "+e);
							
			}
		}

	}
}
